/*
 * Action handler that marks its file info screen as loaded, then pops the top canvas layer,
 * whatever the command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CloseListener  implements ActionHandler {
	private final FileInfoScreen screen;

	CloseListener(FileInfoScreen screen) {
		this.screen = screen;
	}

	public final void onCommand(Command c, ListItem2 option) {
		FileInfoScreen.markLoaded(screen, true);
		FireCanvas.getInstance(null).popLayer();
	}
}
