package unnamed;

import javax.microedition.lcdui.Command;

final class CommandBinding {
    public final MediaListItem action;
    public final Command command;

    /**
     * The list argument is accepted but not stored.
     */
    public CommandBinding(CommandListScreen list, MediaListItem action, Command command) {
        this.action = action;
        this.command = command;
    }
}
