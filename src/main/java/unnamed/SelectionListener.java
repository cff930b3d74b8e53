package unnamed;

import javax.microedition.lcdui.Command;

final class SelectionListener implements ActionHandler {
	private final ProfileDetailsForm detailsForm;

	private final PagedMenu menu;

	SelectionListener(ProfileDetailsForm formInfo, PagedMenu marks) {
		this.detailsForm = formInfo;
		this.menu = marks;
	}

	/**
	 * The command passed in is ignored; the menu's selected command is passed on.
	 */
	public final void onCommand(Command c, ListItem2 li) {
		detailsForm.onCommand(menu.getSelectedCommand(), li);
	}
}
