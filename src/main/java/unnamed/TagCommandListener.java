/*
 * Listener that logs the command and opens the recipients view of its message composer, whichever
 * command and view arrive.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class TagCommandListener implements ActionHandler {

    private final MessageComposer composer;

    TagCommandListener(MessageComposer composer) {
        this.composer = composer;
    }

    public final void onCommand(Command cmd, ListItem2 view) {
        Logger.log("tag command");
        MessageComposer.openRecipients(composer);
    }
}
