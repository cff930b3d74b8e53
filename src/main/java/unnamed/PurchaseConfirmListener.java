/*
 * Handles the answer to an adult-content disclaimer prompt. The layer is popped on any command.
 * Only the upload command stores "Yes" as the disclaimer answer and opens the pending channel item
 * through the menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class PurchaseConfirmListener implements ActionHandler {
    private final ListItem3 pending;
    private final MainMenu controller;

    PurchaseConfirmListener(MainMenu menu, ListItem3 pendingItem) {
        this.controller = menu;
        this.pending = pendingItem;
    }

    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance((Display) null).popLayer();
        if (command == CommandRegistry.getInstance().getUploadCommand()) {
            // Saved before the channel opens.
            RmsStore.getInstance().saveAdultDisclaimer("Yes");
            MainMenu.showChannel(this.controller, this.pending);
        }
    }
}
