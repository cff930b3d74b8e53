package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class SendCancelListener implements CommandHandler {
	private final SmsSenderForm owner;

	SendCancelListener(final SmsSenderForm owner) {
		this.owner = owner;
	}

	public void handleCommand(final Command c, final Displayable arg1) {
		Log.log("Sending cancelled...");
		AppDisplay.getInstance((Display)null).popLayer();
		SmsSenderForm.setCancelled(owner, true);
	}
}
