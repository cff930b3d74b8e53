/*
 * Command handler for a VideoRemover that pops the top canvas layer on every command, then sends
 * the removal only for the upload command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class BackCommandListener6 implements ActionHandler {
    private final VideoRemover screen;
    BackCommandListener6(final VideoRemover remover) {
        this.screen = remover;
    }
    public final void onCommand(final Command cmd, final ListItem2 view) {
        FireCanvas.getInstance((Display) null).popLayer();
        if (cmd == CommandRegistry.getInstance().getUploadCommand()) {
            VideoRemover.sendRemoval(screen);
        }
    }
}
