/*
 * Confirmation handler that always pops the top layer. Only the registry's upload command then
 * opens the check task's owner through SearchResultHandler2, with false.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class DeleteListener implements ActionHandler {
	
	private final ContentCheckTask task;

	DeleteListener(ContentCheckTask task) {
		this.task = task;
	}

	public final void onCommand(Command command, ListItem2 item) {
		FireCanvas.getInstance(null).popLayer();
		if (command == CommandRegistry.getInstance().getUploadCommand())
			SearchResultHandler2.openItem(
					ContentCheckTask.getOwner(task), false);
	}

}
