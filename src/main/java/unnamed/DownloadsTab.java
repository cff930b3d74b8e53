package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class DownloadsTab implements ActionHandler {
	private ParentProvider tabBar2;
	private TabbedScreen[] tabItems;
	private ItemListBuilder[] tabLists;
	private static DownloadsTab instance;
	private CommandListScreen emptyMenu;
	private CommandListScreen defaultMenu;
	private CommandListScreen specialMenu;
	private CommandListScreen tabMenu;

	private DownloadsTab() {
		int tabCount = 5;
		tabItems = new TabbedScreen[tabCount];
		tabLists = new ItemListBuilder[tabCount];
		tabBar2 = new ParentProvider(ImageCache.getInstance().loadImage("/pb_download.png"));
		tabItems[0] = tabBar2.addTab(ImageCache2.getImage("all_select"), ImageCache2.getImage("all_unselect"), ResourceStrings.getInstance().getString(18));
		initTab(0);
		tabItems[1] = tabBar2.addTab(ImageCache2.getImage("video_sel"), ImageCache2.getImage("video_unsel"), ResourceStrings.getInstance().getString(313));
		initTab(1);
		tabItems[2] = tabBar2.addTab(ImageCache2.getImage("music_sel"), ImageCache2.getImage("music_unsel"), ResourceStrings.getInstance().getString(173));
		initTab(2);
		tabItems[3] = tabBar2.addTab(ImageCache2.getImage("pic_sel"), ImageCache2.getImage("pic_unsel"), ResourceStrings.getInstance().getString(237));
		initTab(3);
		tabItems[4] = tabBar2.addTab(ImageCache2.getImage("ring_sel"), ImageCache2.getImage("ring_unsel"), ResourceStrings.getInstance().getString(238));
		initTab(4);
		tabBar2.selectTab(0);
	}

	public static DownloadsTab getInstance() {
		if (instance == null) {
			instance = new DownloadsTab();
		} 
		return instance;
	}

	public final void selectDefaultTab() {
		tabBar2.showTabScreen(0);
	}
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
	private void initTab(int index) {
		tabItems[index].setCommand(CommandRegistry.getInstance().getInfoCommand());
		tabItems[index].setCommand(CommandRegistry.getInstance().getDetailsCommand());
		tabLists[index] = new ItemListBuilder();
		tabLists[index].setCommands(this, CommandRegistry.getInstance().getSelectCommand());
		tabLists[index].setOwner(tabBar2);
		tabItems[index].setCommandListenerFor(this);
		tabItems[index].setTitle(ResourceStrings.getInstance().getString(80));
	}

	public final void onCommand(Command command, ListItem2 currentItem) {
		Logger.log("Downloads tab command received: " + currentItem.toString());
		if (command == CommandRegistry.getInstance().getDetailsCommand()) {
			ListScreen activepanel2 = tabBar2.getCurrentScreen();
			ListItem2 activePrint = activepanel2.getSelectedItem();
			if (!(activePrint instanceof ListBox)) {
				if (tabMenu == null) {
					tabMenu = new CommandListScreen();
					tabMenu.setCommandListenerFor(this);
					tabMenu.setCommand(CommandRegistry.getInstance().getSelectCommand());
				} 
				FireCanvas.getInstance((Display) null).setPanel(tabMenu);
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
			ListScreen activepanel2 = tabBar2.getCurrentScreen();
			ListItem2 activePrint = activepanel2.getSelectedItem();
			if (activePrint instanceof ListBox) {
				ListBox activeList = (ListBox) activePrint;
				DownloadTask downloadTask = (DownloadTask) activeList.getSelectedItem().getValue();
				ListItem feedItem = downloadTask.getSource();
				int typeIndex2 = feedItem.getCount();
				if (typeIndex2 == 5) {
					typeIndex2 = ((FeedItem) feedItem).getType();
				} 
				if ((!SettingsManager.getInstance().canUseNetwork()) && (typeIndex2 != 0)) {
					ListScreen currentpanel2 = FireCanvas.getInstance((Display) null).getCurrentPanel();
					currentpanel2.showPopup(ResourceStrings.getInstance().getString(195), null);
					return;
				} 
				Command[] cmds2 = CommandRegistry.getInstance().getCommands(typeIndex2);
				feedItem.addCommands(cmds2, this);
			} 
			return;
		} else if ((command == CommandRegistry.getInstance().getDownloadAllCommand())
		|| (command == CommandRegistry.getInstance().getDownloadCommand())) {
			ListScreen activepanel2 = tabBar2.getCurrentScreen();
			ListItem2 activePrint = activepanel2.getSelectedItem();
			if (!(activePrint instanceof ListBox)
			|| (SettingsManager.getInstance().getPlatformType() == 1)) {
				return;
			} 
			ListBox activeList = (ListBox) activePrint;
			DownloadTask downloadTask = (DownloadTask) activeList.getSelectedItem().getValue();
			ListItem feedItem = downloadTask.getSource();
			if (downloadTask.getState() != 2) {
				ListScreen currentpanel2 = FireCanvas.getInstance((Display) null).getCurrentPanel();
				currentpanel2.showPopup(ResourceStrings.getInstance().getString(298), null);
				return;
			} 
			if ((feedItem.getCommandCode() == 10) || (feedItem.getCommandCode() == 101)) {
				ImagePreview viewer2 = new ImagePreview(FireCanvas.getInstance((Display) null).getCurrentPanel());
				viewer2.loadImage(SettingsManager.getInstance().getOutputDirectory() + downloadTask.getFileName(), true);
				return;
			} 
			Logger.log("Going to play file : " + SettingsManager.getInstance().getOutputDirectory() + downloadTask.getFileName());
			MobilBoom.getInstance().runInBackground(new NoOpCommandListener2(this));
			MediaLauncher playCmd2 = new MediaLauncher(FireCanvas.getInstance((Display) null).getCurrentPanel(), SettingsManager.getInstance().getOutputDirectory() + downloadTask.getFileName());
			playCmd2.requestPlay(false);
			return;
		} else if (command == CommandRegistry.getInstance().getExitCommand()) {
			confirmDelete();
		} else if (command == CommandRegistry.getInstance().getPlayCommand()) {
			ListScreen activepanel2 = tabBar2.getCurrentScreen();
			ListItem2 activePrint = activepanel2.getSelectedItem();
			if (activePrint instanceof ListBox) {
				SmsRecommendForm form2 = new SmsRecommendForm(FireCanvas.getInstance((Display) null).getCurrentPanel());
				DownloadTask downloadTask = (DownloadTask) ((DownloadListItem) ((ListBox) activePrint).getSelectedItem()).getValue();
				form2.setRecommendationTarget(downloadTask.getSource());
				MobilBoom.getInstance().showForm(form2);
			} 
		} else if (command == CommandRegistry.getInstance().getConfirmCommand()) {
			MobilBoom.showMessage(ResourceStrings.getInstance().getString(79));
		} else if (command == CommandRegistry.getInstance().getInfoCommand()) {
			ListScreen activepanel2 = FireCanvas.getInstance((Display) null).getCurrentPanel();
			if (activepanel2 != tabBar2.getCurrentScreen()) {
				tabBar2.showTabScreen(0);
			} else {
				MobilBoom.getInstance().showReturnScreen();
			} 
		} 
	}

	public final void confirmDelete() {
		ListScreen activepanel2 = tabBar2.getCurrentScreen();
		ListItem2 activePrint = activepanel2.getSelectedItem();
		if (!(activePrint instanceof ListBox)) {
			return;
		} 
		ListBox activeList = (ListBox) activePrint;
		DownloadTask downloadTask = (DownloadTask) activeList.getSelectedItem().getValue();
		MobilBoom.getInstance().showAlert(ResourceStrings.getInstance().getString(70), null, new SwapCommandListener(this, downloadTask, activePrint));
	}

	// Adds the download to the "all" tab and to the tab of its media type
	public final void updateItem(DownloadTask downloadTask) {
		DownloadListItem genericItem = new DownloadListItem(downloadTask);
		tabLists[0].addItem(genericItem);
		tabItems[0].resetToFirst();
		tabItems[0].getExtraHeight();
		tabLists[0].buildVisuals(tabItems[0], true, true);
		tabLists[0].showVisuals(tabItems[0]);
		int typeIndex2 = itemTypeIndex(downloadTask);
		if (typeIndex2 == -1) {
			Logger.log("Error ! can't detect item type ! -> " + downloadTask.getSource().getCount());
			return;
		} 
		tabLists[typeIndex2].addItem(genericItem);
		tabItems[typeIndex2].resetToFirst();
		tabItems[typeIndex2].getExtraHeight();
		tabLists[typeIndex2].buildVisuals(tabItems[typeIndex2], true, true);
		tabLists[typeIndex2].showVisuals(tabItems[typeIndex2]);
		tabItems[typeIndex2].setNeedsReset(true);
		tabItems[typeIndex2].resetPointer(false);
		tabItems[0].setNeedsReset(true);
		tabItems[0].resetPointer(false);
	}

	// Tab index for the download's media type, or -1 if it is unknown
	private static int itemTypeIndex(DownloadTask downloadTask) {
		int typeIndex2 = -1;
		switch (downloadTask.getSource().getCount()) {
			case 0:
				switch (downloadTask.getSource().getCommandCode()) {
					case 100:
						typeIndex2 = 2;
						break;
					case 101:
						typeIndex2 = 3;
						break;
					case 102:
						typeIndex2 = 1;
						break;
					case 103:
						typeIndex2 = 4;
				}
				break;
			case 1:
				typeIndex2 = 2;
				break;
			case 2:
				typeIndex2 = 2;
				break;
			case 5:
				if (((FeedItem) downloadTask.getSource()).getType() == 10) {
					typeIndex2 = 3;
				} else {
					typeIndex2 = 1;
				} 
				break;
			case 6:
				typeIndex2 = 4;
				break;
			case 11:
				if (((FeedItem) downloadTask.getSource()).getType() == 10) {
					typeIndex2 = 3;
				} else {
					typeIndex2 = 1;
				} 
		} 
		return typeIndex2;
	}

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
		return tabBar2.getCurrentScreen();
	}

	static int typeIndexOf(DownloadsTab downloadsTab, DownloadTask downloadTask) {
		return itemTypeIndex(downloadTask);
	}

	static ItemListBuilder[] getItemLists(DownloadsTab downloadsTab) {
		return downloadsTab.tabLists;
	}

	static TabbedScreen[] getTabItems(DownloadsTab downloadsTab) {
		return downloadsTab.tabItems;
	}

	static ParentProvider getTabBar(DownloadsTab downloadsTab) {
		return downloadsTab.tabBar2;
	}

	static void removeInBackground(DownloadsTab downloadsTab, DownloadTask downloadTask) {
		(new Thread(new RemoveDownload(downloadsTab, downloadTask))).start();
	}
}
