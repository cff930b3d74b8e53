/*
 * Action handler that disables refresh on its inbox, then pops the top canvas layer, for any
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ConfirmCommandListener5 implements ActionHandler {
	private final MessageInbox inbox;

	ConfirmCommandListener5(MessageInbox inbox) {
		this.inbox = inbox;
	}

	public final void onCommand(Command c, ListItem2 item) {

		MessageInbox.disableRefresh(inbox, true);
		FireCanvas.getInstance(null).popLayer();
	}

}
