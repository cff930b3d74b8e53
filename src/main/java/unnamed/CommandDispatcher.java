/*
 * Routes commands for a chat message: the info command opens the message's back screen when one
 * exists, and every other command, or info without a back screen, goes to the parent screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class CommandDispatcher implements ActionHandler {
    private final ChatMessage owner;

    CommandDispatcher(ChatMessage owner) {
        this.owner = owner;
    }

    public final void onCommand(Command command, ListItem2 item) {
        if (command == CommandRegistry.getInstance().getInfoCommand()
                && ChatMessage.backScreenOf(owner) != null) {
            MobilBoom.getInstance().showForm(ChatMessage.backScreenOf(owner));
        } else {
            ChatMessage.parentScreenOf(owner).onCommand(command, item);
        }

    }
}
