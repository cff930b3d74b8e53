package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class SendCancelListener implements ActionHandler {
	private final SmsSenderForm owner;

	SendCancelListener(final SmsSenderForm owner) {
		this.owner = owner;
	}

	public void onCommand(final Command c, final ListItem2 view) {
		Logger.log("Sending cancelled...");
		FireCanvas.getInstance((Display)null).popLayer();
		SmsSenderForm.setCancelled(owner, true);
	}
}
