package unnamed;

import javax.microedition.lcdui.Command;

final class ConfirmCommandListener3 implements ActionHandler {
    private final RingtoneDetailsScreen screen;

    ConfirmCommandListener3(RingtoneDetailsScreen screen) {
        this.screen = screen;
    }

    /**
     * Marked loaded before the layer is popped, so the late reply is ignored.
     */
    public final void onCommand(Command c, ListItem2 view) {
        RingtoneDetailsScreen.markLoaded(screen, true);
        FireCanvas.getInstance(null).popLayer();
    }
}
