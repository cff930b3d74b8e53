/*
 * Confirmation handler that always pops the top layer, then sends the favourite removal only when
 * the command is the registry's upload command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ConfirmListener2  implements ActionHandler {
	private final FavoriteRemover remover;

	ConfirmListener2(FavoriteRemover remover) {
		this.remover = remover;
	}

	public final void onCommand(Command c, ListItem2 view) {
		FireCanvas.getInstance(null).popLayer();
		if (c == CommandRegistry.getInstance().getUploadCommand())
			FavoriteRemover.sendRemoval(remover);
	}
}
