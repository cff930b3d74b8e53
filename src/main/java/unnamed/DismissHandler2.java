/*
 * Action handler that closes the top canvas layer and then cancels the owning composer's send,
 * passing true.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class DismissHandler2 implements ActionHandler {
	private final MessageComposer owner;

	DismissHandler2(MessageComposer composer) {
		owner = composer;
	}

	public final void onCommand(Command command, ListItem2 item) {
		FireCanvas.getInstance((Display) null).popLayer();
		MessageComposer.cancelSend(owner, true);
	}
}
