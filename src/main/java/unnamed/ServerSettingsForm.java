package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class ServerSettingsForm extends ListScreen implements
		ActionHandler {
	private final ListScreen parent;
	private final Command backCommand;
	private final Command saveCommand;
	private final ImageTextPanel firstField;
	private final ImageTextPanel secondField;
	private final ImageTextPanel thirdField;

	private boolean requestDone;

	public ServerSettingsForm(ListScreen aParent) {
		setTitle(ResourceStrings.getInstance().getString(287));
		parent = aParent;
		backCommand = CommandRegistry.getInstance().getInfoCommand();
		saveCommand = new Command(ResourceStrings.getInstance().getString(148), 4, 1);
		firstField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(204));
		firstField.setPasswordMask(3);
		secondField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(83));
		secondField.setPasswordMask(1);
		thirdField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(53));
		addItem(firstField);
		addItem(secondField);
		addItem(thirdField);
		setCommand(backCommand);
		CommandListScreen sl = new CommandListScreen();
		sl.setCommandListenerFor(this);
		sl.addCommandItem(saveCommand);
		setCommandListenerFor(this);
		setCommandWithView(CommandRegistry.getInstance().getDetailsCommand(), sl);
	}

	public final void onCommand(Command command, ListItem2 selected) {
		Logger.log("Command received: " + command.getLabel());
		if (command == backCommand) {
			MobilBoom.showForm(parent, 1);
		} else if (command == CommandRegistry.getInstance().getConfirmCommand()) {
			MobilBoom.showMessage(ResourceStrings.getInstance().getString(290));
		} else if (command == saveCommand) {
			ServerSettingsForm s = this;
			// All three fields must be non-empty before the request is sent; otherwise a popup is
			// shown and nothing is sent.
			if (s.firstField.getText().equals("")
					|| s.secondField.getText().equals("")
					|| s.thirdField.getText().equals("")) {
				s.showPopup(ResourceStrings.getInstance().getString(105), null);
				return;
			}
			// Cleared before the request so that the confirm listener and the handler can tell
			// whether a response arrived.
			s.requestDone = false;
			MobilBoom.getInstance().runInBackground(
					new ConfirmCommandListener7(s));
			NetworkUtil.sendSupportRequest(new SupportRequestHandler(s),
					s.firstField.getText(), s.secondField.getText(),
					s.thirdField.getText());
			return;
		}
	}

	/**
	 * The value argument is ignored: this always sets requestDone to true and returns true.
	 */
	static boolean setRequestDone(ServerSettingsForm s, boolean value) {
		s.requestDone = true;
		return true;
	}

	static boolean isRequestDone(ServerSettingsForm s) {
		return s.requestDone;
	}

	static void showAlert(ServerSettingsForm f, String message) {
		ServerSettingsForm ff = f;
		// The main screen is refreshed before the popup so that the popup shows on top of the
		// current view.
		MobilBoom.refreshMainScreen();
		ff.showPopup(message, null);
	}
}
