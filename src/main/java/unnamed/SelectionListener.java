/*
 * Forwards to the details form's onCommand, replacing the received command with the paged menu's
 * selected command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class SelectionListener implements ActionHandler {
	private final ProfileDetailsForm detailsForm;

	private final PagedMenu menu;

	SelectionListener(ProfileDetailsForm form, PagedMenu menu) {
		this.detailsForm = form;
		this.menu = menu;
	}

	public final void onCommand(Command c, ListItem2 view) {
		detailsForm.onCommand(menu.getSelectedCommand(), view);
	}
}
