/*
 * Command handler that ignores the command and item it gets and starts a conversation for the chat
 * message given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ActionCommandListener implements ActionHandler {
    private final ChatMessage owner;

    ActionCommandListener(final ChatMessage argOwner) {
        this.owner = argOwner;
    }

    public void onCommand(final Command c, final ListItem2 i) {
        ChatMessage.startConversation(owner);
    }
}
