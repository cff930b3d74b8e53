/*
 * Action handler that calls MediaBrowser.cancelScan with true on its owner, for any command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class UploadCancelListener implements ActionHandler {
	private final MediaBrowser owner;

	UploadCancelListener(MediaBrowser owner) {
		this.owner = owner;
	}

	public final void onCommand(Command c, ListItem2 item) {
		MediaBrowser.cancelScan(owner, true);
	}
}
