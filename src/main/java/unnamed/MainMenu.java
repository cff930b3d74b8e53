/*
 * Builds and drives a three-tab main screen as a lazily created singleton: tab 0 holds a fixed
 * action menu, tab 1 a channel item list loaded from the server, and tab 2 a browsable list of
 * channels. Whether the network may be used is read once in the constructor; when it may not, tabs
 * 1 and 2 get a notice panel and tab 0 is shown. Tab commands arrive at onCommand, which
 * dispatches on the selected menu entry's value string. The static helpers taking a MainMenu are
 * entry points for callback objects: they feed server replies back in and share browseLock,
 * channelsShown and browseLoaded with the browse flow started in matches.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class MainMenu implements ItemMatcher, ActionHandler
{
	/**
	 * Holds the three tabs at indexes 0, 1 and 2; every other member reaches the screens through
	 * it by those indexes.
	 */
	private ParentProvider tabBar;
	
	/**
	 * Assigned only in the constructor, so the panels built at startup and the offline checks in
	 * buildMenu and the constructor keep that first answer.
	 */
	private boolean loggedOut;
	/**
	 * channelsShown and browseLoaded are reset by matches before each browse request;
	 * buildChannelsPanel reads them to decide whether to pop the loading layer and switch to tab
	 * 2.
	 */
	private boolean channelsShown;
	private boolean browseLoaded;
	/**
	 * Notified by buildChannelsPanel after a browse reply is handled, and handed out through
	 * getBrowseLock to code that waits on it.
	 */
	private final Object browseLock = new Object();
	
	private MessageInbox messageBox;
	
	private ContentLoader channelLoader;
	
	/**
	 * The five menu entries that carry a count suffix, replaced with new objects each time
	 * buildMenu runs; setStats and refreshStats write their suffixes.
	 */
	private MediaListItem[] menuItems;
	private static MainMenu instance;
	
	/**
	 * The tab restoreTab goes back to; openChannel sets it to 2 so closing an opened channel
	 * returns to the channels tab.
	 */
	private int selectedTab = 2;
	
	/**
	 * Tabs must be added in this order, because updateTabs, restoreTab, isItemsTabReady and the
	 * static helpers address them by index.
	 */
	private MainMenu()
	{
		SettingsManager.getInstance();
		loggedOut = !SettingsManager.canUseNetwork();
		tabBar = new ParentProvider(ImageCache.getInstance().loadImage("/pb_blank.png"));
		tabBar.addListener( new LineCommandListener( this ) );
		tabBar.setParent(this);
		
		TabbedScreen screen = tabBar.addTab(ImageCache2.getImage("my_own_sel"), 
				ImageCache2.getImage("my_own_unsel"), ResourceStrings.getInstance().getString(178));
		
		buildMenu(screen);
		setupTabItem(screen);
				
		screen = tabBar.addTab(ImageCache2.getImage("main_screen_sel"), 
				ImageCache2.getImage("main_screen_unsel"), "", true);
		
		// loadChannels can block here until the channel id is known; since getInstance is
		// synchronized, any other caller of getInstance waits as well.
		if (!loggedOut)
		{
			loadChannels(screen);
		}
		else
		{
			screen.addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(195)));
		}
		
		MessageQueue.getInstance().setListener(tabBar.getTabBar());
		
		setupTabItem(screen);
		
		screen = tabBar.addTab(ImageCache2.getImage("channels_sel"), 
				ImageCache2.getImage("channels_unsel"), ResourceStrings.getInstance().getString(47));
		
		// With network, tab 2 starts not ready, which isItemsTabReady reads; buildChannelsPanel
		// sets it once the list is built. Its handler is this object, whose matches starts the
		// browse request.
		if (!loggedOut)
		{
			screen.setBackEnabled(false);
			screen.setBackHandler(this);
		}
		else
		{
			screen.addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(195)));
		}
		
		setupTabItem(screen);
		
		tabBar.selectTab(1);
		
		// Tab 1 is selected first; offline, tab screen 0 is shown instead, as the other tabs only
		// hold a notice.
		if (loggedOut)
			tabBar.showTabScreen(0);		
	}
	
	/**
	 * The first call runs the whole constructor, including any wait in loadChannels, before the
	 * instance is stored.
	 */
	public static synchronized MainMenu getInstance()
	{
		if (instance == null)
			instance = new MainMenu();
		
		return instance;
	}
	
	/**
	 * Not synchronized, and instance is only set after the constructor returns, so this reports
	 * false while the first getInstance call is still building.
	 */
	public static boolean isCreated()
	{
		if (instance != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Re-reads the tab labels from ResourceStrings, resets commands on all three tabs and rebuilds
	 * the tab 0 menu; because buildMenu makes new entries, count suffixes are blank until setStats
	 * runs again.
	 */
	public final void updateTabs()
	{
		this.tabBar.refreshLayout();
		
		tabBar.getTab(0).setLabelAt(ResourceStrings.getInstance().getString(178), 0);
		setupTabItem(tabBar.getTab(0));
		
		setupTabItem(tabBar.getTab(1));	
		
		tabBar.getTab(2).setLabelAt(ResourceStrings.getInstance().getString(47), 2);
		
		setupTabItem(tabBar.getTab(2));
		
		tabBar.getTab(0).resetToFirst();		
		buildMenu(tabBar.getTab(0));
	}
	
	/**
	 * Clears the tab's commands first, so each call leaves the same set: sort, close, this object
	 * as listener and the fixed title.
	 */
	private void setupTabItem(TabbedScreen screen)
	{
		screen.clearCommands();
		screen.setCommand(CommandRegistry.getInstance().getSortCommand());
		screen.setCommand(CommandRegistry.getInstance().getCloseCommand());
		screen.setCommandListenerFor(this);		
		screen.setTitle("PeerBox");
	}
	
	public final void selectTab(int index)
	{
		tabBar.selectTab(index);
	}
		
	/**
	 * Called only from the constructor, for tab 1, and only when the network may be used.
	 */
	private void loadChannels(TabbedScreen canvasPanel)
	{
		canvasPanel.setCommand(CommandRegistry.getInstance().getInfoCommand());
		canvasPanel.setCommand(CommandRegistry.getInstance().getSortCommand());
				
		// A channelId of -1 means the channel id is not known yet. The thread waits for a notify
		// on SettingsManager.lock. An interrupt ends the wait silently, and the request then goes
		// out with the current value.
		synchronized(SettingsManager.lock)
		{
			if (SettingsManager.getInstance().channelId == -1)
			{
				// Wait until the channel id is known
				try 
				{ 
					SettingsManager.lock.wait();
				}
				catch (Exception e) 
				{
				}
			}
		}
				
		// channelId is sent as the ChannelId parameter, so it must hold the id by this point.
		channelLoader = new ContentLoader("upload/GetChannelItems.ashx?" +
				"ChannelId=" + SettingsManager.getInstance().channelId, canvasPanel, canvasPanel, "Noname", 5);
		
		// reload starts the request; the items arrive into canvasPanel, which was passed as both
		// target arguments.
		channelLoader.setTabManager(tabBar);
		channelLoader.setCommandListener(new ForwardingCommandListener( this ));
		channelLoader.reload();
	}
	
	/**
	 * Each entry's value is a string "0" to "10" that onCommand parses to pick the action, so
	 * order, values and the switch there must change together. The entries with values 1, 3, 4, 5
	 * and 6 are also kept in menuItems[0] to menuItems[4] for their counts.
	 */
	private void buildMenu(TabbedScreen baseTab)
	{
		this.menuItems = new MediaListItem[5];
		
		ItemListBuilder builder = new ItemListBuilder();
		builder.setOwner(tabBar );
		
		builder.addItem(new MediaListItem(ResourceStrings.getInstance().getString(177), null, ImageCache.getInstance().loadImage("/mydetail.png"), "0", false));
		this.menuItems[0] = new MediaListItem(ResourceStrings.getInstance().getString(176), null, ImageCache.getInstance().loadImage("/mychannel.png"), "1", false);
		builder.addItem(this.menuItems[0]);
		builder.addItem(new MediaListItem(ResourceStrings.getInstance().getString(301), null, ImageCache.getInstance().loadImage("/upload_bullet.png"), "2", false));
		this.menuItems[1] = new MediaListItem(ResourceStrings.getInstance().getString(24), null, ImageCache.getInstance().loadImage("/friend_of.png"), "3", false);
		builder.addItem(this.menuItems[1]);
		this.menuItems[2] = new MediaListItem(ResourceStrings.getInstance().getString(163), null, ImageCache.getInstance().loadImage("/manage_friends.png"), "4", false);
		builder.addItem(this.menuItems[2]);
		this.menuItems[3] = new MediaListItem(ResourceStrings.getInstance().getString(124), null, ImageCache.getInstance().loadImage("/friends_channels.png"), "5", false);
		builder.addItem(this.menuItems[3]);
		this.menuItems[4] = new MediaListItem(ResourceStrings.getInstance().getString(94), null, ImageCache.getInstance().loadImage("/favorites.png"), "6", false);
		builder.addItem(this.menuItems[4]);
		builder.addItem(new MediaListItem(ResourceStrings.getInstance().getString(149), null, ImageCache.getInstance().loadImage("/invite_friend.png"), "7", false));
		builder.addItem(new MediaListItem(ResourceStrings.getInstance().getString(80), null, ImageCache.getInstance().loadImage("/download_bullet.png"), "8", false));
		builder.addItem(new MediaListItem(ResourceStrings.getInstance().getString(171), null, ImageCache.getInstance().loadImage("/messagebox_bullet.png"), "9", false));
		builder.addItem(new MediaListItem(ResourceStrings.getInstance().getString(160), null, ImageCache.getInstance().loadImage("/logout.png"), "10", false));		
		
		if (!loggedOut)
		{
			baseTab.setBackEnabled(false);
			baseTab.setBackHandler(new CloseAction( this ));
		}
		
		builder.buildVisuals(baseTab, true, true);		
		builder.setCommands(this, CommandRegistry.getInstance().getSelectCommand());		
		builder.showVisuals(baseTab);	
		
	}
	
	public final void showTab(int tabIndex)
	{
		tabBar.showTabScreen(1);
	}
	
	/**
	 * The close command shows the exit prompt and then returns at the select test below, as it is
	 * not the select command; only select on tab 0 leads to an action.
	 */
	public final void onCommand(Command command, ListItem2 item)
	{
		Logger.log("Main tab command received");
		
		if (command == CommandRegistry.getInstance().getCloseCommand())
		{
			MobilBoom.getInstance().showExitConfirm();
		}
		
		if (command == CommandRegistry.getInstance().getSortCommand())
		{						
			MobilBoom.getInstance().showForm(MenuGrid.getInstance());
			return;
		}
		
		if (command != CommandRegistry.getInstance().getSelectCommand())
		{
			return;
		}
		
		switch (this.tabBar.getCurrentTab())
		{
		case 0: 
			try
			{
				// Throws if item is not a ListBox or its value is not a number; the catch at the
				// end only logs it.
				int menuItem = Integer.parseInt(((ListBox)item).getSelectedItem().getValue().toString());		
				
				// Offline only values 8 (downloads) and 9 (message box) pass; for example value 3
				// shows the error notice and nothing else.
				if (!SettingsManager.getInstance().canUseNetwork() && (menuItem != 8 && menuItem != 9))
				{
					MobilBoom.showErrorNotice();
					return;
				}
				
				switch (menuItem)
				{
				// Cases 0 and 2 to 6 need a stored nick; without one a login form with a
				// case-specific listener is shown and the action is not run.
				case 0:
					if (RmsStore.getInstance().loadNick() == null)
					{
						LoginForm form = new LoginForm(new LoginResultListener( this ));
						MobilBoom.getInstance().showForm(form);
						return;
					}
					
					StoreController.getInstance().showItemMenu(FireCanvas.getInstance(null).getCurrentPanel(), 
							RmsStore.getInstance().loadNick());
					break;
				case 1:
					VideoRemover uploader = new VideoRemover(tabBar);
					uploader.load();
					break;
				case 2: 
					if (RmsStore.getInstance().loadNick() == null)
					{
						LoginForm form = new LoginForm(new ResultCallback( this ));
						MobilBoom.getInstance().showForm(form);
						return;
					}
					
					StoreController.getInstance().upload(false, FireCanvas.getInstance(null).getCurrentPanel());
					break;
				case 3: 
					if (RmsStore.getInstance().loadNick() == null)
					{
						LoginForm form = new LoginForm(new ShowResultListener( this ));
						MobilBoom.getInstance().showForm(form);
						return;
					}
					
					FriendListScreen friendOf = new FriendListScreen(SettingsManager.getInstance().getDeviceId(), tabBar);
					friendOf.load();
					break;
				case 4:
					if (RmsStore.getInstance().loadNick() == null)
					{
						LoginForm form = new LoginForm(new RegistrationCallback( this ));
						MobilBoom.getInstance().showForm(form);
						return;
					}
					
					FriendRemover remover = new FriendRemover(SettingsManager.getInstance().getDeviceId(), tabBar);
					remover.start();
					break;
				case 5:
					if (RmsStore.getInstance().loadNick() == null)
					{
						LoginForm form = new LoginForm(new SearchResponseHandler( this ));
						MobilBoom.getInstance().showForm(form);
						return;
					}
					
					ChannelItemsLoader channels = new ChannelItemsLoader(SettingsManager.getInstance().getDeviceId(), tabBar);
					channels.load();
					break;
				case 6:
					if (RmsStore.getInstance().loadNick() == null)
					{
						LoginForm form = new LoginForm(new ShowRecipientsListener( this ));
						MobilBoom.getInstance().showForm(form);
						// break leaves the inner switch and then the tab case, the same outcome as
						// the return used in the other cases.
						break;
					}
					FavoriteRemover favList = new FavoriteRemover(tabBar);
					favList.sendRequest();
					break;
				case 7:
					MobilBoom.getInstance().showForm(new SmsSenderForm(tabBar.getTab(0)));
					break;
				case 8:
					MobilBoom.getInstance().setReturnScreen(tabBar.getTab(0));
					DownloadsTab.getInstance().selectDefaultTab();
					break;
				case 9:
					MobilBoom.getInstance().setReturnScreen(tabBar.getTab(0));
					showBrowse();
					break;
				// Clears the stored nick, video id and server identity, confirms with string 158,
				// then blanks the count suffixes through refreshStats.
				case 10:
					RmsStore.getInstance().saveVideoImei("");
					RmsStore.getInstance().saveNick("");
					SettingsManager.getInstance().clearIdentity();
					SettingsManager.getInstance().clearDeviceId();
					
					FireCanvas.getInstance(null).getCurrentPanel().showPopup(ResourceStrings.getInstance().getString(158), null);
					MainMenu.getInstance().refreshStats();
					break;
				}
			}
			catch (Exception e)
			{
				Logger.log("Exception in mystuffCommandAction(): " + e.toString());
			}
			break;
		}
	}
	
	/**
	 * The inbox is kept in messageBox until clearBrowse drops it; the next call then fetches
	 * MessageInbox.getInstance again.
	 */
	public final void showBrowse()
	{		
		if (messageBox == null)
			messageBox = MessageInbox.getInstance();
		
		
		messageBox.showForm(messageBox);
	}
	
	public final void clearBrowse()
	{
		this.messageBox = null;
	}
	
	public final void setHighlight(boolean b)
	{
		tabBar.getTab(0).setBackEnabled(false);
	}
	
	public final void refreshBrowse()
	{
		if (messageBox == null)
			messageBox = MessageInbox.getInstance();
		
		messageBox.refresh();
	}
	
	/**
	 * Starts a browse: shows BrowseTask through runInBackground, resets both flags, then requests
	 * the channel list with the reply going to ByteArrayCallbackTwo for target. Returns false at
	 * once; the list is built when the reply arrives.
	 */
	public final boolean matches(TabbedScreen target)
	{
		Logger.log("Loading browse panel");
		MobilBoom.getInstance().runInBackground(new BrowseTask(this));
		
		channelsShown = false;
		browseLoaded = false;
		
		// The icon size is the line height minus 9.
		NetworkUtil.browseChannels(new ByteArrayCallbackTwo(this, target), MobilBoom.getInstance().getLineHeight() - 9);
		
		return false;
	}
	
	/**
	 * Opens the channel in a second panel over tab 1 and loads its items there; restoreTab later
	 * clears that panel and reselects selectedTab.
	 */
	private void openChannel(ListItem3 channel)
	{
		TabbedScreen displayTab = tabBar.createSecondPanel(1);
		selectedTab = 2;
		tabBar.selectTab(1);

		displayTab.setTitle(channel.getName());
		displayTab.setCommand(CommandRegistry.getInstance().getCloseCommand());
		displayTab.setCommand(CommandRegistry.getInstance().getSortCommand());			
		ContentLoader runner = new ContentLoader("upload/GetChannelItems.ashx?" +
				"ChannelId=" + channel.getId(), 
				displayTab, displayTab, channel.getName());
		runner.setTabManager(tabBar);
		runner.setCommandListener(new ScreenForwarder( this ));
		runner.reload();			
	}

	/**
	 * Relies on buildMenu having filled all five menuItems, which the constructor guarantees.
	 */
	public final void refreshStats()
	{
		this.menuItems[0].setSuffix("");
		this.menuItems[1].setSuffix("");
		this.menuItems[2].setSuffix("");
		this.menuItems[3].setSuffix("");
		this.menuItems[4].setSuffix("");
		tabBar.getTab(0).layoutItem(menuItems[4].getListBox());
		tabBar.getTab(0).layoutItem(menuItems[1].getListBox());
	}
	
	public final void setSelectedTab(int tab)
	{
		selectedTab = tab;
	}
	
	/**
	 * If after reselecting the canvas does not show that tab, it falls back to showTabScreen(0),
	 * the same call used after selecting tabs elsewhere in this class.
	 */
	public final void restoreTab()
	{
		tabBar.clearSecondPanel(1);
		tabBar.selectTab(selectedTab);
		
		if (FireCanvas.getInstance(null).getCurrentPanel() != tabBar.getTab(selectedTab))
		{
			tabBar.showTabScreen(0);
		}
	}
	
	/**
	 * True once buildChannelsPanel has built the channel list, as tab 2's back-enabled flag
	 * doubles as the ready mark.
	 */
	public final boolean isItemsTabReady()
	{
		return tabBar.getTab(2).isBackEnabled();
	}
	
	static ParentProvider getTabManager(MainMenu menu)
	{
		return menu.tabBar;
	}
	
	/**
	 * With no device id, null or empty, no request is made and the count suffixes stay as they
	 * are.
	 */
	static void loadStats(MainMenu menu)
	{
		String deviceId = SettingsManager.getInstance().getDeviceId();
		
		if (deviceId != null && !deviceId.equals(""))
		{
			Logger.log("Loading stats from server");
			NetworkUtil.fetchUserStats(new StatsResponseHandler(menu), deviceId);
		}
	}
	
	// Always marks the channels as shown, whatever is passed in
	static boolean markChannelsShown(MainMenu menu, boolean shown)
	{
		menu.channelsShown = true;
		return true;
	}
	
	static Object getBrowseLock(MainMenu menu)
	{
		return menu.browseLock;
	}
	
	/**
	 * Turns a browse reply into the channel list on target, each row keeping its ListItem3 as
	 * value for showSelectedChannel. After a build or an exception, all waiters on browseLock are
	 * woken; if channelsShown is still false after a good build, the loading layer is popped and
	 * tab 2 is selected and shown.
	 */
	static void buildChannelsPanel(MainMenu menu, byte[] data, TabbedScreen target)
	{
		try
		{
			Object response = PeerBoxParser.parsePacket(data);
			
			// A null or error reply pops the loading layer, shows string 299 and returns before
			// anything is built, so tab 2 stays not ready.
			if (response instanceof ErrorInfo || response == null)
			{
				Logger.log("Critical error in Browsing ! ");
				FireCanvas.getInstance(null).popLayer();
				FireCanvas.getInstance(null).getCurrentPanel().showPopup(ResourceStrings.getInstance().getString(299), null);
				return;
			}
			
			ListItem3[] channels = (ListItem3[]) response;
			Image bullet = ImageCache.getInstance().loadImage("/bullet_video.png");
			
			ItemListBuilder builder = new ItemListBuilder();
			builder.setOwner(menu.tabBar);
			builder.setCommands(new ChannelSelectListener(menu), CommandRegistry.getInstance().getSelectCommand());
			
			for (int i = 0; i < channels.length; i++)
			{
				// Channels without an icon get the shared bullet image loaded above.
				builder.addItem(new MediaListItem(channels[i].getName(), "", channels[i].getIcon() == null ? bullet : channels[i].getIcon(), channels[i], false));
			}
			
			target.getExtraHeight();
			builder.buildVisuals(target, true, true);
			builder.showVisuals(target);
			target.setNeedsReset(true);
			target.resetPointer(true);
			menu.browseLoaded = true;
			target.setBackEnabled(true);
			
			if (!menu.channelsShown)
			{
				FireCanvas.getInstance(null).popLayer();
			}
		}
		catch (Exception e)
		{
			Logger.log("Exception in building channels panel " + e.toString());
		}
		
		synchronized (menu.browseLock)
		{
			menu.browseLock.notifyAll();
		}
		
		// Only after a successful build; if channelsShown was set meanwhile, the current view is
		// left as it is.
		if (!menu.channelsShown && menu.browseLoaded)
		{
			menu.tabBar.selectTab(2);
			menu.tabBar.getTab(2).setNeedsReset(true);
			menu.tabBar.getTab(2).resetPointer(false);
			menu.tabBar.showTabScreen(0);
		}
	}
	
	static void showSelectedChannel(MainMenu menu)
	{
		// The row value is the ListItem3 that buildChannelsPanel stored, so only rows from that
		// list fit the cast below.
		ListItem2 focused = FireCanvas.getInstance(null).getCurrentPanel().getSelectedItem();
		
		if (!(focused instanceof ListBox))
		{
			Logger.log("Can't show channel cause no item is selected");
			return;
		}
		
		ListItem3 channel = (ListItem3) ((ListBox) focused).getSelectedItem().getValue();
		String accessCode = RmsStore.getInstance().loadAdultDisclaimer();
		
		// Channel 250 asks for confirmation while no access code is stored
		if (channel.getId() == 250 && accessCode == null)
		{
			MobilBoom.getInstance().showAlert(ResourceStrings.getInstance().getString(10), null, new PurchaseConfirmListener(menu, channel));
			return;
		}
		
		menu.openChannel(channel);
	}
	
	/**
	 * Opens the channel without the id 250 check that showSelectedChannel makes.
	 */
	static void showChannel(MainMenu menu, ListItem3 channel)
	{
		menu.openChannel(channel);
	}
	
	/**
	 * counts needs at least five entries and is not read in order: for {7, 2, 0, 4, 1}, menu value
	 * 1 gets " (7)", value 3 " (4)", value 4 " (0)", value 5 " (2)" and value 6 " (1)".
	 */
	static void setStats(MainMenu menu, int[] counts)
	{
		menu.menuItems[0].setSuffix(" (" + counts[0] + ")");
		menu.menuItems[1].setSuffix(" (" + counts[3] + ")");
		menu.menuItems[2].setSuffix(" (" + counts[2] + ")");
		menu.menuItems[3].setSuffix(" (" + counts[1] + ")");
		menu.menuItems[4].setSuffix(" (" + counts[4] + ")");
		menu.tabBar.getTab(0).layoutItem(menu.menuItems[4].getListBox());
		menu.tabBar.getTab(0).layoutItem(menu.menuItems[1].getListBox());
	}
}
