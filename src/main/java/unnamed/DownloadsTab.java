/*
 * Singleton downloads screen with five tabs: one lists every download and four list one media type
 * each, and each tab is backed by its own ItemListBuilder. updateItem adds a new download to tab 0
 * and to the tab chosen by itemTypeIndex, then rebuilds both. onCommand handles the commands sent
 * by these tabs and their option menus: it opens one of several lazily built menus, opens or plays
 * a file, starts a recommendation form, shows the confirmDelete alert, or leaves the screen.
 * Static accessors expose the tab arrays, tab bar and type mapping to other classes in the
 * package, and removeInBackground runs a RemoveDownload on a new thread.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class DownloadsTab implements ActionHandler {
	private ParentProvider tabBar;
	/**
	 * Parallel arrays indexed by tab. Index 0 holds every download, and indexes 1 to 4 use the
	 * video, music, picture and ringtone icons, as mapped by itemTypeIndex.
	 */
	private TabbedScreen[] tabItems;
	private ItemListBuilder[] tabLists;
	private static DownloadsTab instance;
	/**
	 * Option menus built on first use and then reused. emptyMenu offers back and exit, while
	 * defaultMenu and specialMenu also offer play and a download-all or a download entry.
	 */
	private CommandListScreen emptyMenu;
	private CommandListScreen defaultMenu;
	private CommandListScreen specialMenu;
	/**
	 * Menu shown by the details command when the current selection is not a ListBox.
	 */
	private CommandListScreen tabMenu;

	/**
	 * Each addTab gets its selected icon, unselected icon and label in order. initTab must follow
	 * each addTab because it reads tabItems at that index.
	 */
	private DownloadsTab() {
		int tabCount = 5;
		tabItems = new TabbedScreen[tabCount];
		tabLists = new ItemListBuilder[tabCount];
		tabBar = new ParentProvider(ImageCache.getInstance().loadImage("/pb_download.png"));
		tabItems[0] = tabBar.addTab(ImageCache2.getImage("all_select"), ImageCache2.getImage("all_unselect"), ResourceStrings.getInstance().getString(18));
		initTab(0);
		tabItems[1] = tabBar.addTab(ImageCache2.getImage("video_sel"), ImageCache2.getImage("video_unsel"), ResourceStrings.getInstance().getString(313));
		initTab(1);
		tabItems[2] = tabBar.addTab(ImageCache2.getImage("music_sel"), ImageCache2.getImage("music_unsel"), ResourceStrings.getInstance().getString(173));
		initTab(2);
		tabItems[3] = tabBar.addTab(ImageCache2.getImage("pic_sel"), ImageCache2.getImage("pic_unsel"), ResourceStrings.getInstance().getString(237));
		initTab(3);
		tabItems[4] = tabBar.addTab(ImageCache2.getImage("ring_sel"), ImageCache2.getImage("ring_unsel"), ResourceStrings.getInstance().getString(238));
		initTab(4);
		tabBar.selectTab(0);
	}

	/**
	 * Builds all five tabs on the first call and returns the same instance afterwards.
	 */
	public static DownloadsTab getInstance() {
		if (instance == null) {
			instance = new DownloadsTab();
		} 
		return instance;
	}

	public final void selectDefaultTab() {
		tabBar.showTabScreen(0);
	}
	/**
	 * Reapplies the labels, both commands and the title that initTab set, reading the strings
	 * again from ResourceStrings.
	 */
	public final void refreshTabs() {
		tabItems[0].setLabelAt(ResourceStrings.getInstance().getString(18), 0);
		tabItems[1].setLabelAt(ResourceStrings.getInstance().getString(313), 1);
		tabItems[2].setLabelAt(ResourceStrings.getInstance().getString(173), 2);
		tabItems[3].setLabelAt(ResourceStrings.getInstance().getString(237), 3);
		tabItems[4].setLabelAt(ResourceStrings.getInstance().getString(238), 4);
		for (int i = 0; i <= 4; i++) {
			tabItems[i].setCommand(CommandRegistry.getInstance().getInfoCommand());
			tabItems[i].setCommand(CommandRegistry.getInstance().getDetailsCommand());
			tabItems[i].setTitle(ResourceStrings.getInstance().getString(80));
		}
	}
	/**
	 * Gives the tab its info and details commands and a fresh list builder that reports select to
	 * this handler under the tab bar. It also makes this object the tab's command listener.
	 */
	private void initTab(int index) {
		tabItems[index].setCommand(CommandRegistry.getInstance().getInfoCommand());
		tabItems[index].setCommand(CommandRegistry.getInstance().getDetailsCommand());
		tabLists[index] = new ItemListBuilder();
		tabLists[index].setCommands(this, CommandRegistry.getInstance().getSelectCommand());
		tabLists[index].setOwner(tabBar);
		tabItems[index].setCommandListenerFor(this);
		tabItems[index].setTitle(ResourceStrings.getInstance().getString(80));
	}

	/**
	 * Dispatches by identity against the shared CommandRegistry commands. currentItem must be
	 * non-null because it is logged through toString. The selection is read from the tab bar's
	 * current screen, and only a ListBox selection yields a DownloadTask.
	 */
	public final void onCommand(Command command, ListItem2 currentItem) {
		Logger.log("Downloads tab command received: " + currentItem.toString());
		// The menu depends on the selection. For example, a task in state 2 whose source count is
		// not 2 gets specialMenu when its type index is 3 and defaultMenu when it is 1.
		if (command == CommandRegistry.getInstance().getDetailsCommand()) {
			ListScreen activePanel = tabBar.getCurrentScreen();
			ListItem2 activePrint = activePanel.getSelectedItem();
			if (!(activePrint instanceof ListBox)) {
				if (tabMenu == null) {
					tabMenu = new CommandListScreen();
					tabMenu.setCommandListenerFor(this);
					tabMenu.setCommand(CommandRegistry.getInstance().getSelectCommand());
				} 
				FireCanvas.getInstance(null).setPanel(tabMenu);
				return;
			} 
			ListBox activeList = (ListBox) activePrint;
			FireCanvas currentCanvas = FireCanvas.getInstance((Display) null);
			DownloadTask downloadTask = (DownloadTask) activeList.getSelectedItem().getValue();
			if ((downloadTask.getState() == 2)
			&& (downloadTask.getSource().getCount() != 2)) {
				switch (itemTypeIndex(downloadTask)) {
					case 3:
						if (specialMenu == null) {
							specialMenu = new CommandListScreen();
							specialMenu.setCommandListenerFor(this);
							specialMenu.addCommandItem(CommandRegistry.getInstance().getBackCommand());
							specialMenu.addCommandItem(CommandRegistry.getInstance().getExitCommand());
							specialMenu.addCommandItem(CommandRegistry.getInstance().getDownloadCommand());
							specialMenu.addCommandItem(CommandRegistry.getInstance().getPlayCommand());
							specialMenu.setCommand(CommandRegistry.getInstance().getSelectCommand());
						} 
						currentCanvas.setPanel(specialMenu);
						return;
					default:
						if (defaultMenu == null) {
							defaultMenu = new CommandListScreen();
							defaultMenu.setCommandListenerFor(this);
							defaultMenu.addCommandItem(CommandRegistry.getInstance().getBackCommand());
							defaultMenu.addCommandItem(CommandRegistry.getInstance().getExitCommand());
							defaultMenu.addCommandItem(CommandRegistry.getInstance().getDownloadAllCommand());
							defaultMenu.addCommandItem(CommandRegistry.getInstance().getPlayCommand());
							defaultMenu.setCommand(CommandRegistry.getInstance().getSelectCommand());
						} 
						currentCanvas.setPanel(defaultMenu);
						return;
				}
			}
				// Reached by tasks that are not in state 2, or whose source count is 2; only back
				// and exit are offered.
				if (emptyMenu == null) {
					emptyMenu = new CommandListScreen();
					emptyMenu.setCommandListenerFor(this);
					emptyMenu.addCommandItem(CommandRegistry.getInstance().getBackCommand());
					emptyMenu.addCommandItem(CommandRegistry.getInstance().getExitCommand());
					emptyMenu.setCommand(CommandRegistry.getInstance().getSelectCommand());
				} 
				currentCanvas.setPanel(emptyMenu);
				return;
		} else if ((command == CommandRegistry.getInstance().getBackCommand())
		|| (command == CommandRegistry.getInstance().getSelectCommand())) {
			// Back and select both attach the item's own command set, which is chosen by its type.
			ListScreen activePanel = tabBar.getCurrentScreen();
			ListItem2 activePrint = activePanel.getSelectedItem();
			if (activePrint instanceof ListBox) {
				ListBox activeList = (ListBox) activePrint;
				DownloadTask downloadTask = (DownloadTask) activeList.getSelectedItem().getValue();
				ListItem feedItem = downloadTask.getSource();
				int itemType = feedItem.getCount();
				// With source count 5, the source is cast to FeedItem and its own type replaces
				// the count as the lookup key.
				if (itemType == 5) {
					itemType = ((FeedItem) feedItem).getType();
				} 
				// Without network use, only type 0 may go on; any other type shows a popup and
				// stops.
				if ((!SettingsManager.getInstance().canUseNetwork()) && (itemType != 0)) {
					ListScreen currentPanel = FireCanvas.getInstance(null).getCurrentPanel();
					currentPanel.showPopup(ResourceStrings.getInstance().getString(195), null);
					return;
				} 
				Command[] commands = CommandRegistry.getInstance().getCommands(itemType);
				feedItem.addCommands(commands, this);
			} 
			return;
		} else if ((command == CommandRegistry.getInstance().getDownloadAllCommand())
		|| (command == CommandRegistry.getInstance().getDownloadCommand())) {
			ListScreen activePanel = tabBar.getCurrentScreen();
			ListItem2 activePrint = activePanel.getSelectedItem();
			// Does nothing unless a ListBox is selected and the platform type is not 1.
			if (!(activePrint instanceof ListBox)
			|| (SettingsManager.getInstance().getPlatformType() == 1)) {
				return;
			} 
			ListBox activeList = (ListBox) activePrint;
			DownloadTask downloadTask = (DownloadTask) activeList.getSelectedItem().getValue();
			ListItem feedItem = downloadTask.getSource();
			// Only a task in state 2 is opened; any other state shows a popup instead.
			if (downloadTask.getState() != 2) {
				ListScreen currentPanel = FireCanvas.getInstance(null).getCurrentPanel();
				currentPanel.showPopup(ResourceStrings.getInstance().getString(298), null);
				return;
			} 
			// Command codes 10 and 101 open the output directory plus the file name in an image
			// preview. Every other code goes to a media launcher with the same path.
			if ((feedItem.getCommandCode() == 10) || (feedItem.getCommandCode() == 101)) {
				ImagePreview viewer = new ImagePreview(FireCanvas.getInstance(null).getCurrentPanel());
				viewer.loadImage(SettingsManager.getInstance().getOutputDirectory() + downloadTask.getFileName(), true);
				return;
			} 
			Logger.log("Going to play file : " + SettingsManager.getInstance().getOutputDirectory() + downloadTask.getFileName());
			MobilBoom.getInstance().runInBackground(new NoOpCommandListener2(this));
			MediaLauncher launcher = new MediaLauncher(FireCanvas.getInstance(null).getCurrentPanel(), SettingsManager.getInstance().getOutputDirectory() + downloadTask.getFileName());
			launcher.requestPlay(false);
			return;
		} else if (command == CommandRegistry.getInstance().getExitCommand()) {
			// The exit command leads to the confirmation alert in confirmDelete.
			confirmDelete();
		} else if (command == CommandRegistry.getInstance().getPlayCommand()) {
			ListScreen activePanel = tabBar.getCurrentScreen();
			ListItem2 activePrint = activePanel.getSelectedItem();
			if (activePrint instanceof ListBox) {
				SmsRecommendForm form = new SmsRecommendForm(FireCanvas.getInstance(null).getCurrentPanel());
				// Casts the selected item to DownloadListItem, so this list must hold only that
				// type.
				DownloadTask downloadTask = (DownloadTask) ((DownloadListItem) ((ListBox) activePrint).getSelectedItem()).getValue();
				form.setRecommendationTarget(downloadTask.getSource());
				MobilBoom.getInstance().showForm(form);
			} 
		} else if (command == CommandRegistry.getInstance().getConfirmCommand()) {
			MobilBoom.showMessage(ResourceStrings.getInstance().getString(79));
		} else if (command == CommandRegistry.getInstance().getInfoCommand()) {
			// Info acts as back. On any panel other than the current tab screen it returns to tab
			// 0; on the tab screen itself it shows the return screen.
			ListScreen activePanel = FireCanvas.getInstance(null).getCurrentPanel();
			if (activePanel != tabBar.getCurrentScreen()) {
				tabBar.showTabScreen(0);
			} else {
				MobilBoom.getInstance().showReturnScreen();
			} 
		} 
	}

	/**
	 * Shows an alert with string 70 and a SwapCommandListener that receives this tab, the selected
	 * task and its ListBox. Does nothing when no ListBox is selected.
	 */
	public final void confirmDelete() {
		ListScreen activePanel = tabBar.getCurrentScreen();
		ListItem2 activePrint = activePanel.getSelectedItem();
		if (!(activePrint instanceof ListBox)) {
			return;
		} 
		ListBox activeList = (ListBox) activePrint;
		DownloadTask downloadTask = (DownloadTask) activeList.getSelectedItem().getValue();
		MobilBoom.getInstance().showAlert(ResourceStrings.getInstance().getString(70), null, new SwapCommandListener(this, downloadTask, activePrint));
	}

	// Adds the download to the "all" tab and to the tab of its media type
	public final void updateItem(DownloadTask downloadTask) {
		// One DownloadListItem instance is shared by tab 0 and the type tab.
		DownloadListItem genericItem = new DownloadListItem(downloadTask);
		tabLists[0].addItem(genericItem);
		tabItems[0].resetToFirst();
		tabItems[0].getExtraHeight();
		tabLists[0].buildVisuals(tabItems[0], true, true);
		tabLists[0].showVisuals(tabItems[0]);
		int tabIndex = itemTypeIndex(downloadTask);
		// An unknown type still leaves the item in tab 0, but skips the type tab and all four
		// reset calls below.
		if (tabIndex == -1) {
			Logger.log("Error ! can't detect item type ! -> " + downloadTask.getSource().getCount());
			return;
		} 
		tabLists[tabIndex].addItem(genericItem);
		tabItems[tabIndex].resetToFirst();
		tabItems[tabIndex].getExtraHeight();
		tabLists[tabIndex].buildVisuals(tabItems[tabIndex], true, true);
		tabLists[tabIndex].showVisuals(tabItems[tabIndex]);
		tabItems[tabIndex].setNeedsReset(true);
		tabItems[tabIndex].resetPointer(false);
		tabItems[0].setNeedsReset(true);
		tabItems[0].resetPointer(false);
	}

	// Tab index for the download's media type, or -1 if it is unknown
	private static int itemTypeIndex(DownloadTask downloadTask) {
		// Count 0 uses the command code (101 gives 3), and counts 5 and 11 use the FeedItem type
		// (10 gives 3, anything else 1). Counts 1 and 2 give 2, and count 6 gives 4.
		int tabIndex = -1;
		switch (downloadTask.getSource().getCount()) {
			case 0:
				switch (downloadTask.getSource().getCommandCode()) {
					case 100:
						tabIndex = 2;
						break;
					case 101:
						tabIndex = 3;
						break;
					case 102:
						tabIndex = 1;
						break;
					case 103:
						tabIndex = 4;
				}
				break;
			case 1:
				tabIndex = 2;
				break;
			case 2:
				tabIndex = 2;
				break;
			case 5:
				if (((FeedItem) downloadTask.getSource()).getType() == 10) {
					tabIndex = 3;
				} else {
					tabIndex = 1;
				} 
				break;
			case 6:
				tabIndex = 4;
				break;
			case 11:
				if (((FeedItem) downloadTask.getSource()).getType() == 10) {
					tabIndex = 3;
				} else {
					tabIndex = 1;
				} 
		} 
		return tabIndex;
	}

	/**
	 * Uses the same keys as itemTypeIndex, but any unmatched count or code falls back to a picture
	 * or video bullet rather than failing. For example, count 11 always gets the video bullet, and
	 * code 103 gets the picture bullet.
	 */
	public static Image bulletImage(DownloadTask downloadTask) {
		switch (downloadTask.getSource().getCount()) {
			case 0:
				switch (downloadTask.getSource().getCommandCode()) {
					case 100:
						return ImageCache.getInstance().loadImage("/bullet.png");
					case 101:
						return ImageCache.getInstance().loadImage("/bullet_picture.png");
					case 102:
						return ImageCache.getInstance().loadImage("/bullet_video.png");
					default:
						return ImageCache.getInstance().loadImage("/bullet_picture.png");
				}
			case 1:
				return ImageCache.getInstance().loadImage("/bullet_green.png");
			case 2:
				return ImageCache.getInstance().loadImage("/bullet_red.png");
			case 5:
				if (((FeedItem) downloadTask.getSource()).getType() == 10) {
					return ImageCache.getInstance().loadImage("/bullet_picture.png");
				} 
				return ImageCache.getInstance().loadImage("/bullet_video.png");
			case 6:
				return ImageCache.getInstance().loadImage("/bullet_ringtone.png");
			default:
				return ImageCache.getInstance().loadImage("/bullet_video.png");
		}
	}

	public final ListScreen getActiveScreen() {
		return tabBar.getCurrentScreen();
	}

	/**
	 * Static bridge to the private itemTypeIndex for other classes in the package.
	 */
	static int typeIndexOf(DownloadsTab downloadsTab, DownloadTask downloadTask) {
		return itemTypeIndex(downloadTask);
	}

	/**
	 * These accessors return the live arrays and tab bar, so changes made by callers show up in
	 * the tabs.
	 */
	static ItemListBuilder[] getItemLists(DownloadsTab downloadsTab) {
		return downloadsTab.tabLists;
	}

	static TabbedScreen[] getTabItems(DownloadsTab downloadsTab) {
		return downloadsTab.tabItems;
	}

	static ParentProvider getTabBar(DownloadsTab downloadsTab) {
		return downloadsTab.tabBar;
	}

	/**
	 * Runs the removal on a new thread so that file deletion and queue saving do not block the
	 * caller.
	 */
	static void removeInBackground(DownloadsTab downloadsTab, DownloadTask downloadTask) {
		(new Thread(new RemoveDownload(downloadsTab, downloadTask))).start();
	}
}
