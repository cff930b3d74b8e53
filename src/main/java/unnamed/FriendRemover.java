/*
 * Shows the friend list for a vimei and removes a chosen friend after the user confirms. start
 * creates a content loader for the friends request once, then reloads it on later calls. The
 * remove command opens an alert with an ItemActionListener for the selected friend. sendRemove
 * clears the cancel flag, hands a SettingsDismissListener to runInBackground and sends the removal
 * request. onRemoveResponse ignores the reply if markRemoveCancelled ran in between. Otherwise it
 * closes the top layer and shows a popup, refreshing the list on success.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class FriendRemover implements ActionHandler {
	private ContentLoader friendsLoader;
	private final ParentProvider tabs;
	private final String vimei;
	private final Command removeCommand;
	private boolean removeCancelled;

	public FriendRemover(String deviceId, ParentProvider tabBar) {
		tabs = tabBar;
		vimei = deviceId;
		removeCommand = new Command(ResourceStrings.getInstance().getString(230), Command.OK, 2);
	}

	public final void start() {
		// The loader is created only on the first call. Later calls reuse it and its pages,
		// registering this handler again before reloading.
		if (friendsLoader == null) {
			ListScreen friendsMenu = new ListScreen();
			friendsMenu.setTitle(ResourceStrings.getInstance().getString(163));
			friendsMenu.setCommand(CommandRegistry.getInstance().getInfoCommand());
			friendsMenu.setCommand(CommandRegistry.getInstance().getSortCommand());
			Command[] cmds = new Command[] {removeCommand};
			String lang = SettingsManager.getInstance().getLocale();
			String path = "profiles/GetFriends.ashx?lang=" + lang + "&vimei=" + vimei;
			ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
			friendsLoader = new ContentLoader(path, current, friendsMenu, ResourceStrings.getInstance().getString(163));
			friendsLoader.setExtraCommands(cmds);
			friendsLoader.lockPaging(true);
			friendsLoader.setCommandListener(this);
			friendsLoader.reload();
		} else {
			friendsLoader.setCommandListener(this);
			friendsLoader.reload();
		} 
	}

	public final void onCommand(Command command, ListItem2 contentItem) {
		if (command == removeCommand) {
			CatalogItem2 selectedFriend = friendsLoader.getSelectedItem();
			MobilBoom.getInstance().showAlert(ResourceStrings.getInstance().getString(231), null, new ItemActionListener(this, selectedFriend));
		} else if (command == CommandRegistry.getInstance().getInfoCommand()) {
			MobilBoom.showDefaultTab();
		} else if (tabs.getParent() != null) {
			tabs.getParent().onCommand(command, contentItem);
		} 
	}

	static void sendRemove(FriendRemover friendRemover, CatalogItem friend) {
		friendRemover.removeCancelled = false;
		MobilBoom.getInstance().runInBackground(new SettingsDismissListener(friendRemover));
		NetworkUtil.removeFriend(new FriendRemoveForwarder(friendRemover), SettingsManager.getInstance().getDeviceId(), friend.getLink());
	}

	static boolean markRemoveCancelled(FriendRemover friendRemover, boolean flag) {
		// Sets the cancel flag so that a later reply is ignored, and returns true.
		friendRemover.removeCancelled = true;
		return true;
	}

	static void onRemoveResponse(FriendRemover friendRemover, byte[] bytes) {
		String messageText;
		// A cancelled removal drops the reply without closing the layer or showing a popup.
		if (!friendRemover.removeCancelled) {
			FireCanvas.getInstance((Display) null).popLayer();
			MainMenu.getInstance().setHighlight(true);
			if (bytes == null) {
				Logger.log("Unknown error in removing friend");
				messageText = ResourceStrings.getInstance().getString(299);
			} else {
				Object packet = PeerBoxParser.parsePacket(bytes);
				// A null reply or a packet that cannot be parsed shows the same generic failure
				// string, 299.
				if (packet == null) {
					messageText = ResourceStrings.getInstance().getString(299);
				} else {
					ErrorInfo error = (ErrorInfo) packet;
					Logger.log("Server answer Code : " + error.getCode() + "  Message: " + error.getMessage());
					// Code 0 counts as success; any other code shows the server's message text as
					// it is.
					if (error.getCode() == 0) {
						messageText = ResourceStrings.getInstance().getString(232);
						MainMenu.getInstance().setHighlight(true);
						if (friendRemover.friendsLoader != null) {
							friendRemover.friendsLoader.refreshPages();
						}
					} else {
						messageText = error.getMessage();
					} 
				} 
			} 
			ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
			current.showPopup(messageText, null);
		} 
	}
}
