/*
 * Whatever command arrives, marks the owning remover as cancelled first and then pops the top
 * layer off the shared canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class DismissListener implements ActionHandler {
	private final VideoRemover owner;

	DismissListener(VideoRemover rem) {
		this.owner = rem;
	}

	public final void onCommand(final Command command, final ListItem2 item) {
		VideoRemover.markCancelled(this.owner, true);
		FireCanvas.getInstance((Display) null).popLayer();
	}
}
