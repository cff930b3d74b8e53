package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;

public final class FriendRemover implements ActionHandler {
	private ContentLoader friendsForm;
	private final ParentProvider tabs;
	private final String vimei;
	private final Command removeCommand;
	private boolean removing;

	public FriendRemover(String deviceId, ParentProvider tabBar) {
		tabs = tabBar;
		vimei = deviceId;
		removeCommand = new Command(ResourceStrings.getInstance().getString(230), Command.OK, 2);
	}

	public final void start() {
		if (friendsForm == null) {
			String id = vimei;
			ListScreen friendsMenu = new ListScreen();
			friendsMenu.setTitle(ResourceStrings.getInstance().getString(163));
			friendsMenu.setCommand(CommandRegistry.getInstance().getInfoCommand());
			friendsMenu.setCommand(CommandRegistry.getInstance().getSortCommand());
			Command[] cmds = new Command[] {removeCommand};
			String lang = SettingsManager.getInstance().getLocale();
			String loc2 = "profiles/GetFriends.ashx?lang=" + lang + "&vimei=" + id;
			ListScreen lp2 = FireCanvas.getInstance(null).getCurrentPanel();
			friendsForm = new ContentLoader(loc2, lp2, friendsMenu, ResourceStrings.getInstance().getString(163));
			friendsForm.setExtraCommands(cmds);
			friendsForm.lockPaging(true);
			friendsForm.setCommandListener(this);
			friendsForm.reload();
		} else {
			friendsForm.setCommandListener(this);
			friendsForm.reload();
		} 
	}

	public final void onCommand(Command command, ListItem2 contentItem) {
		if (command == removeCommand) {
			CatalogItem2 selectedFriend = friendsForm.getSelectedItem();
			MobilBoom.getInstance().showAlert(ResourceStrings.getInstance().getString(231), null, new ItemActionListener(this, selectedFriend));
		} else if (command == CommandRegistry.getInstance().getInfoCommand()) {
			MobilBoom.showDefaultTab();
		} else if (tabs.getParent() != null) {
			tabs.getParent().onCommand(command, contentItem);
		} 
	}

	static void sendRemove(FriendRemover friendRemover, CatalogItem friend) {
		friendRemover.removing = false;
		MobilBoom.getInstance().runInBackground(new SettingsDismissListener(friendRemover));
		NetworkUtil.removeFriend(new KsByteForwarder(friendRemover), SettingsManager.getInstance().getDeviceId(), friend.getLink());
	}

	static boolean markRemoving(FriendRemover friendRemover, boolean flag) {
		friendRemover.removing = true;
		return true;
	}

	static void onRemoveResponse(FriendRemover friendRemover, byte[] bytes) {
		String messageText;
		if (!friendRemover.removing) {
			FireCanvas.getInstance(null).popLayer();
			MainMenu.getInstance().setHighlight(true);
			if (bytes == null) {
				Logger.log("Unknown error in removing friend");
				messageText = ResourceStrings.getInstance().getString(299);
			} else {
				Object packet = PeerBoxParser.parsePacket(bytes);
				if (packet == null) {
					messageText = ResourceStrings.getInstance().getString(299);
				} else {
					ErrorInfo error = (ErrorInfo) packet;
					Logger.log("Server answer Code : " + error.getCode() + "  Message: " + error.getMessage());
					if (error.getCode() == 0) {
						messageText = ResourceStrings.getInstance().getString(232);
						MainMenu.getInstance().setHighlight(true);
						if (friendRemover.friendsForm != null) {
							friendRemover.friendsForm.refreshPages();
						}
					} else {
						messageText = error.getMessage();
					} 
				} 
			} 
			ListScreen mainScreen = FireCanvas.getInstance(null).getCurrentPanel();
			mainScreen.showPopup(messageText, null);
		} 
	}
}
