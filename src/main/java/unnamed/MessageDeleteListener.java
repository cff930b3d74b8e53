/*
 * Handles the answer to a delete prompt for the inbox's selected message: the prompt layer is
 * popped first, and only the upload command deletes.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class MessageDeleteListener implements ActionHandler {
	private final MessageInbox screen;

	MessageDeleteListener(final MessageInbox inbox) {
		this.screen = inbox;
	}

	public final void onCommand(final Command command, final ListItem2 item) {
		FireCanvas.getInstance((Display) null).popLayer();
		if (command == CommandRegistry.getInstance().getUploadCommand()) {
			// Requires a selection in the inbox list, since getSelectedItem returns null when none
			// is chosen.
			final ChatMessage message = (ChatMessage) ((ListBox) this.screen.getListBox()).getSelectedItem().getValue();
			// The new flag is read before removal, so the unread counter drops only when an unread
			// message is deleted; then the list rebuilds and the messages are saved.
			if (message.isNew()) {
				MessageInbox.decrementUnread(this.screen);
				MessageInbox.updateCounter(this.screen);
			}

			MessageInbox.getMessages(this.screen).removeElement(message);
			MessageInbox.triggerRebuild(this.screen);
			Logger.log("Saving messages after delete");
			MessageInbox.triggerSave(this.screen);
		}
		// The alert was asked from the inbox's options menu: the inbox comes back either way.
		MobilBoom.getInstance().showForm(this.screen);
	}
}
