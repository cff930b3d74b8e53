/*
 * Builds a profile item whose link is the chat sender's nickname and gives it a single info
 * command, handled by an OpenLinkListener that can reach the chat message through getOwner.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ProfileCreateTask implements Runnable {
    private final ChatMessage owner;

    ProfileCreateTask(ChatMessage owner) {
        this.owner = owner;
    }

    public final void run() {
        CatalogItem profile;
        (profile = new CatalogItem()).setLink(ChatMessage.senderNickOf(owner));
        Command[] commands;
        (commands = new Command[1])[0] = CommandRegistry.getInstance()
                .getInfoCommand();
        profile.addCommands(commands, new OpenLinkListener(this, commands));
    }

    static ChatMessage getOwner(ProfileCreateTask task) {
        return task.owner;
    }
}
