package unnamed;

import javax.microedition.lcdui.Command;

final class ExitCommandListener3 implements ActionHandler {

    ExitCommandListener3() {
    }

    public final void onCommand(Command c, ListItem2 view) {
        FireCanvas.getInstance(null).popLayer();
    }
}
