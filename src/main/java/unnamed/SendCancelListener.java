/*
 * Whatever command arrives, this closes the top layer and sets the owner's cancelled flag, in that
 * order.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class SendCancelListener implements ActionHandler {
	private final SmsSenderForm owner;

	SendCancelListener(final SmsSenderForm owner) {
		this.owner = owner;
	}

	public void onCommand(final Command c, final ListItem2 view) {
		Logger.log("Sending cancelled...");
		FireCanvas.getInstance(null).popLayer();
		SmsSenderForm.setCancelled(owner, true);
	}
}
