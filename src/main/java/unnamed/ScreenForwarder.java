package unnamed;

import javax.microedition.lcdui.Command;

final class ScreenForwarder implements ActionHandler {
    private final MainMenu controller;

    ScreenForwarder(MainMenu menu) {
        this.controller = menu;
    }

    public final void commandAction(Command cmd, ListItem2 item) {
        if (MainMenu.getTabs(this.controller).getCommandHandler() != null) {
            MainMenu.getTabs(this.controller).getCommandHandler().commandAction(cmd, item);
        }
    }
}
