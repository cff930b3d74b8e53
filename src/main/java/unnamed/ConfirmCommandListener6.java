package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ConfirmCommandListener6 implements ActionHandler {
    private final CatalogItem owner;

    ConfirmCommandListener6(CatalogItem item) {
        super();
        this.owner = item;
    }

    /**
     * Marks the details as loaded before closing the layer, for any command.
     */
    public final void onCommand(Command command, ListItem2 item) {
        CatalogItem.setDetailsLoaded(this.owner, true);
        FireCanvas.getInstance((Display) null).popLayer();
    }
}
