package unnamed;

import javax.microedition.lcdui.Command;

final class BrowseTask implements ActionHandler {
    private final MainMenu menu;

    BrowseTask(MainMenu menu) {
        this.menu = menu;
    }

    /**
     * Cancels the channel load: marks the channels as shown, so the late reply is ignored.
     */
    public final void onCommand(Command c, ListItem2 view) {
        MainMenu.markChannelsShown(menu, true);
        FireCanvas.getInstance(null).popLayer();
    }
}
