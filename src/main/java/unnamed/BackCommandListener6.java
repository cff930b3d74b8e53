package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class BackCommandListener6 implements ActionHandler {
    private final VideoRemover screen;
    BackCommandListener6(final VideoRemover controller) {
        this.screen = controller;
    }
    public final void onCommand(final Command cmd, final ListItem2 d) {
        FireCanvas.getInstance((Display) null).popLayer();
        if (cmd == CommandRegistry.getInstance().getUploadCommand()) {
            VideoRemover.sendRemoval(screen);
        }
    }
}
