/*
 * Purchase confirmation handler that always pops the top layer. Only for the registry's upload
 * command does it pass the feed item and screen to StoreController.handlePurchase.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class PurchaseListener  implements ActionHandler {
	private final FeedItem item;

	private final ListScreen screen;

	private final StoreController controller;

	PurchaseListener(StoreController controller, FeedItem item,
			ListScreen clientRef) {
		this.controller = controller;
		this.item = item;
		this.screen = clientRef;
	}

	public final void onCommand(Command c, ListItem2 he) {
		FireCanvas.getInstance(null).popLayer();
		if (c == CommandRegistry.getInstance().getUploadCommand()) {
			StoreController.handlePurchase(
					controller, item, screen);
		}
	}

}
