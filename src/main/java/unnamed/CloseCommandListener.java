package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class CloseCommandListener implements ActionHandler {
    private final MenuGrid owner;

    CloseCommandListener(MenuGrid grid) {
        super();
        this.owner = grid;
    }

    /**
     * Closes the top layer and marks the grid as cancelled, for any command.
     */
    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance((Display) null).popLayer();
        MenuGrid.markCancelled(this.owner, true);
    }
}
