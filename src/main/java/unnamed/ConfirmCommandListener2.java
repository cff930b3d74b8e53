package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ConfirmCommandListener2 implements ActionHandler {
    private final FeedItem pendingItem;
    private final ListScreen returnScreen;
    private final StoreController controller;

    ConfirmCommandListener2(StoreController controller, FeedItem item, ListScreen returnScreen) {
        this.controller = controller;
        this.pendingItem = item;
        this.returnScreen = returnScreen;
    }

    public final void onCommand(Command command, ListItem2 item) {
        // The confirmation layer is always closed first, whichever command was chosen; any other
        // command just cancels.
        FireCanvas.getInstance((Display) null).popLayer();
        if (command == CommandRegistry.getInstance().getUploadCommand()) {
            // Only the upload command goes on to complete the purchase with the item held since
            // construction.
            StoreController.completePurchase(controller, pendingItem, returnScreen);
        }
    }
}
