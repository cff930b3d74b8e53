package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ExitConfirmListener implements ActionHandler {
    private final MessageBoxScreen panel;

    ExitConfirmListener(MessageBoxScreen screen) {
        this.panel = screen;
    }

    public final void commandAction(Command command, ListItem2 item) {
        MessageBoxScreen.setLoaded(this.panel, true);
        FireCanvas.getInstance((Display) null).popLayer();
    }
}
