/*
 * Action handler that shows its stored screen again when the info command arrives and ignores any
 * other command.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class ScreenCloser implements ActionHandler {
	private final ListScreen screen;

	ScreenCloser(ListScreen targetScreen) {
		screen = targetScreen;
	}

	public final void onCommand(Command command, ListItem2 item) {
		if (command == CommandRegistry.getInstance().getInfoCommand()) {
			MobilBoom.getInstance().showForm(screen);
		} 
	}
}
