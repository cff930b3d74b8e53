/*
 * Forwards any command and item to the parent of the menu's tab manager, doing nothing while there
 * is no parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ScreenForwarder implements ActionHandler {
    private final MainMenu controller;

    ScreenForwarder(MainMenu menu) {
        this.controller = menu;
    }

    public final void onCommand(Command cmd, ListItem2 item) {
        if (MainMenu.getTabManager(this.controller).getParent() != null) {
            MainMenu.getTabManager(this.controller).getParent().onCommand(cmd, item);
        }
    }
}
