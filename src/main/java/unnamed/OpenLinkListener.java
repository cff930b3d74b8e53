/*
 * Listener that reacts only to the first command in its array, showing the screen
 * ChatMessage.screenOf gives for the profile task's owner; other commands do nothing. The array
 * must hold at least one element.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class OpenLinkListener implements ActionHandler {

    private final Command[] commands;
    private final ProfileCreateTask task;

    OpenLinkListener(ProfileCreateTask task, Command[] commands) {
        this.task = task;
        this.commands = commands;
    }

    public final void onCommand(Command c, ListItem2 item) {
        if (c == commands[0]) {
            MobilBoom.getInstance().showForm(ChatMessage
                    .screenOf(ProfileCreateTask.getOwner(task)));
        }
    }
}
