/*
 * Handles a command from a layer shown over a list item: the top layer is always closed, and only
 * the registry's upload command then opens the owning item.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class BackCommandListener4 implements ActionHandler {
	private final ListItem owner;

	BackCommandListener4(final ListItem owner) {
		this.owner = owner;
	}

	public void onCommand(final Command c, final ListItem2 view) {
		// Popping first means the item opens with the layer already gone; any other command only
		// dismisses it.
		FireCanvas.getInstance(null).popLayer();
		if (c == CommandRegistry.getInstance().getUploadCommand()) {
			SearchResultHandler2.openItem(owner, false);
		}
	}
}
