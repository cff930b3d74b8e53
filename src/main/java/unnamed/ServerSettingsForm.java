/*
 * A form that collects a phone, an email and a comment and sends them as a support request. A send
 * needs all three fields to be non-empty; it then clears requestDone, runs ConfirmCommandListener7
 * in the background, and passes the texts to NetworkUtil.sendSupportRequest with a
 * SupportRequestHandler. Package-level static helpers let other classes set and read requestDone
 * and show a popup on the form.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class ServerSettingsForm extends ListScreen implements
		ActionHandler {
	private final ListScreen parent;
	private final Command backCommand;
	private final Command sendCommand;
	private final ImageTextPanel phoneField;
	private final ImageTextPanel emailField;
	private final ImageTextPanel commentField;

	private boolean requestDone;

	public ServerSettingsForm(ListScreen parent) {
		setTitle(ResourceStrings.getInstance().getString(287));
		this.parent = parent;
		backCommand = CommandRegistry.getInstance().getInfoCommand();
		sendCommand = new Command(ResourceStrings.getInstance().getString(148), Command.OK, 1);
		phoneField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(204));
		phoneField.setPasswordMask(3);
		emailField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(83));
		emailField.setPasswordMask(1);
		commentField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(53));
		addItem(phoneField);
		addItem(emailField);
		addItem(commentField);
		setCommand(backCommand);
		CommandListScreen menu = new CommandListScreen();
		menu.setCommandListenerFor(this);
		menu.addCommandItem(sendCommand);
		setCommandListenerFor(this);
		// The details command opens the menu that holds sendCommand, and both the menu and the
		// form route commands to onCommand.
		setCommandWithView(CommandRegistry.getInstance().getDetailsCommand(), menu);
	}

	public final void onCommand(Command command, ListItem2 selected) {
		Logger.log("Command received: " + command.getLabel());
		if (command == backCommand) {
			MobilBoom.showForm(parent, 1);
		} else if (command == CommandRegistry.getInstance().getConfirmCommand()) {
			MobilBoom.showMessage(ResourceStrings.getInstance().getString(290));
		} else if (command == sendCommand) {
			// If any field is empty, string 105 is shown as a popup and nothing is sent.
			if (phoneField.getText().equals("")
					|| emailField.getText().equals("")
					|| commentField.getText().equals("")) {
				showPopup(ResourceStrings.getInstance().getString(105), null);
				return;
			}
			// Cleared before the background task and the request start, so a value left true by an
			// earlier send does not carry over.
			requestDone = false;
			MobilBoom.getInstance().runInBackground(
					new ConfirmCommandListener7(this));
			NetworkUtil.sendSupportRequest(new SupportRequestHandler(this),
					phoneField.getText(), emailField.getText(),
					commentField.getText());
			return;
		}
	}

	/**
	 * Always sets requestDone to true and returns true; the value argument is never read.
	 */
	static boolean setRequestDone(ServerSettingsForm s, boolean value) {
		s.requestDone = true;
		return true;
	}

	static boolean isRequestDone(ServerSettingsForm s) {
		return s.requestDone;
	}

	static void showAlert(ServerSettingsForm f, String message) {
		MobilBoom.refreshMainScreen();
		f.showPopup(message, null);
	}
}
