/*
 * Loads a server item listing one page at a time and shows it on a list screen, with optional
 * previous and next rows and per-item command menus. requestPage either swaps in the single cached
 * page or starts a background worker and a network request, and onPageData parses the reply,
 * updates the total and page count, and calls showPage. onCommand dispatches by command identity:
 * Save and Cancel move to the next and previous page, Details opens an options menu cached in
 * screenCache, and purchase or profile actions go to StoreController and others. Commands it does
 * not handle go to the optional commandListener. Static helpers send a vote and show a popup
 * chosen by the server's result code.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ContentLoader implements ActionHandler
{
	private boolean showPagingItems = false; //indicates that paging items need to be added to list
	
	private int loadedPage = -1; //indicates which page is loaded now
	
	/**
	 * Item total from the last reply, starting at the page size; onPageData skips both of its
	 * total comparisons while this is -1.
	 */
	private int totalItems;
	
	private boolean pageCountFixed = false; //indicates that page calculation is complete
	
	/**
	 * Page shown before the latest page change; showPage compares it with currentPage to choose
	 * the transition.
	 */
	private int previousPage;
	
	/**
	 * Zero-based index of the requested page; the request's Start parameter is derived from it.
	 */
	private int currentPage;
	
	private int pageCount;
	
	/**
	 * Items of the page most recently received or swapped in.
	 */
	private CatalogItem2 items[];
	
	private final String baseUrl;
	
	private Command extraCommands[];
	
	private final ListScreen displayScreen, //screen for content output	   
	previousScreen;
	

	private ParentProvider tabManager;
	
	private ActionHandler commandListener;
	
	private final int iconSize;
	
	/**
	 * Command menus built for the Details command, keyed by "common", by an item's count value, or
	 * by its starred and flagged flags, so each menu is built once and then reused.
	 */
	private final Hashtable screenCache;
	
	//the page which was loaded before currentPage
	private CatalogItem2 cachedItems[];
	
	/**
	 * Page index whose items are held in cachedItems, or -1 when nothing is cached.
	 */
	private int cachedPage = -1;
	
	/**
	 * Set through markRequestCancelled and cleared by each network request; while set, onPageData
	 * ignores the reply.
	 */
	private boolean requestCancelled = false;
	
	private ItemListBuilder itemList;
	
	private ItemListScreen infoForm; 

	/**
	 * When set, buildChannelMenu leaves out the No command.
	 */
	private boolean lockedPaging = false;
	
	private static boolean voteCancelled = false;
	
	/**
	 * Page size, sent as the Count parameter and used to compute the page count.
	 */
	private final int itemsPerPage;
	
	/**
	 * Uses SettingsManager.maxResults as the page size.
	 */
	public ContentLoader(final String url, final ListScreen previousScreen, final ListScreen displayScreen, final String defaultText)
	{
		this(url, previousScreen, displayScreen, defaultText, SettingsManager.maxResults);
	}
	
	/**
	 * Nothing is fetched here; currentPage starts at 0 and the first page is requested by reload
	 * or setPage.
	 */
	public ContentLoader(final String url, final ListScreen previousScreen, final ListScreen displayScreen, final String defaultText, final int maxResults)
	{
		this.baseUrl = url;
		this.previousScreen = previousScreen;
		this.currentPage = 0;
		totalItems = maxResults;   
		// Icon edge sent as both iconH and iconW: a line height of 30 gives 21.
		iconSize = MobilBoom.getInstance().getLineHeight() - 9;
		this.itemsPerPage = maxResults;
		this.displayScreen = displayScreen;
		
		screenCache = new Hashtable(7);
		new CommandListScreen();
	}
	
	/**
	 * Re-requests the current page; because previousPage equals currentPage, showPage uses the
	 * default transition.
	 */
	public final void reload()
	{
		previousPage = currentPage;
		requestPage();
	}
	
	public final void lockPaging(final boolean value)
	{
		lockedPaging = true;
	}
	
	public final void setTabManager(final ParentProvider tabManager)
	{
		this.tabManager = tabManager;
	}
	
	/**
	 * Receives every command onCommand does not handle itself.
	 */
	public final void setCommandListener(final ActionHandler commandListener)
	{
		this.commandListener = commandListener;
	}
	
	//sets additional command added to content
	public final void setExtraCommands( final Command[] commands)
	{
		this.extraCommands = commands;
	}
	
	/**
	 * When the last page is shown, it is not the first, and it holds one item, steps back a page
	 * first: with 3 pages, loadedPage 2 and one item, currentPage becomes 1. The check only reads
	 * items when loadedPage is above 0.
	 */
	public final void refreshPages()
	{
		if (( loadedPage == pageCount - 1) && (loadedPage > 0) && (items.length == 1))
		{
			currentPage--;
		}
		// Clearing cachedPage forces a network fetch instead of a swap with the cached page.
		cachedPage = loadedPage = -1;
		requestPage();
	}
	
	//main function to request page from server
	private void requestPage()
	{
		// The requested page is the cached one, so the two arrays swap without a request. On page
		// 2 with page 1 cached, going back gives items for page 1, cachedItems for page 2 and
		// cachedPage 2; showPage then sets loadedPage to 1.
		if ( currentPage == cachedPage )
		{
			cachedPage = loadedPage;
			
			CatalogItem2 tmp[] = items;
			items = cachedItems;
			cachedItems = tmp;
			
			showPage();
			return;
		}

		// Cleared so the reply to this new request is handled.
		requestCancelled = false;
		final BackCommandListener7 worker = new BackCommandListener7( this );
		MobilBoom.getInstance().runInBackground(worker);
		
		// Start is one-based: page 0 with 10 per page asks for Start=1, page 2 for Start=21.
		final int start = ( currentPage * itemsPerPage ) + 1;
		final int count = itemsPerPage;
		final ContentHandler handler = new ContentHandler(this);
		// Parameters are appended with '&', so baseUrl must already hold a query part, as the
		// channel URL built in openChannel does.
		NetworkUtil.requestPath(handler, baseUrl + "&Start=" + start + "&Count=" + count + "&iconH=" + iconSize + "&iconW=" + iconSize + "&Lang=" + SettingsManager.getInstance().getLocale()); 
	}

	//displays loaded page to screen
	private void showPage()
	{
		// A new builder is made for every display, so rows never accumulate across pages.
		itemList = new ItemListBuilder();
		itemList.setOwner( tabManager );
		loadedPage = currentPage;
		
		this.itemList.setCommands(this, CommandRegistry.getInstance().getSelectCommand());
		
		// The previous-page row carries the String value "-1", which the Select handler in
		// onCommand maps to the Cancel command.
		if ((currentPage != 0) && (showPagingItems)) 
		{
			//back
			itemList.addItem(new MediaListItem(ResourceStrings.getInstance().getString(214), "",
					ImageCache.getInstance().loadImage("/back.png"), "-1", true ));
		}
		
		// Declared outside the loop, so an item that is not a FeedItem keeps the flag image chosen
		// for the item before it.
		Image flagImage = null;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] instanceof FeedItem)
			{
				FeedItem listItem = (FeedItem) items[i];
				// A product field of "0" selects the bullet icons and any other value the paid
				// icons; type 10 takes the picture variant and every other type the video one.
				String price = BillingManager.getProductField(listItem.getSlot());
				if (price.equals("0"))
				{
					if (listItem.getType() == 10)
					{
						flagImage = ImageCache.getInstance().loadImage("/bullet_picture.png");
					}
					else
					{
						flagImage = ImageCache.getInstance().loadImage("/bullet_video.png");
					}
				}
				else
				{
					if (listItem.getType() == 10)
					{
						flagImage = ImageCache.getInstance().loadImage("/picture_paid.png");
					}
					else
					{
						flagImage = ImageCache.getInstance().loadImage("/video_paid.png");
					}
				}
			}
			Image itemImage;
			if (items[i].getImage() == null)
			{
				if (items[i].getType() == 10)
				{
					itemImage = ImageCache.getInstance().loadImage("/catalog_image.png");
				}
				else
				{
					itemImage = ImageCache.getInstance().loadImage("/catalog_video.png");
				}
				// For an item with no image of its own, only a paid flag is kept. The reference
				// comparison matches only when loadImage returns the same Image object for
				// repeated calls with one path.
				if ((flagImage != ImageCache.getInstance().loadImage("/picture_paid.png"))
						&& (flagImage != ImageCache.getInstance().loadImage("/video_paid.png")))
				{
					flagImage = null;
				}
			}
			else
			{
				itemImage = items[i].getImage();
			}
			// Item rows carry the item itself as their value, while paging rows carry Strings;
			// onCommand tells them apart by that type.
			itemList.addItem(new MediaListItem( items[i].getTitle(), items[i].getSubtitle(), itemImage, items[i], (i == 0), flagImage));
		}//<end for items>
		
		// The next-page row carries "-2", which the Select handler maps to the Save command.
		if ((currentPage < pageCount - 1) && (showPagingItems))
		{
			//forward
			itemList.addItem(new MediaListItem(ResourceStrings.getInstance().getString(183), "",
					ImageCache.getInstance().loadImage("/forward_paging.png"), "-2", false ));
		}
		// Tabbed screens are reset to their first entry and built without fromTop; other screens
		// are fully reset and get the Details command when the page has items.
		if (displayScreen instanceof TabbedScreen)
		{
			displayScreen.resetToFirst();
		}
		else
		{
			displayScreen.reset();
		}
		final boolean fromTop = !(displayScreen instanceof TabbedScreen);
		displayScreen.getExtraHeight();
		itemList.buildVisuals(displayScreen, fromTop, true);
		
		if (!( displayScreen instanceof TabbedScreen))
		{
			if (items.length > 0)
			{
				this.displayScreen.setCommand( CommandRegistry.getInstance().getDetailsCommand());
			}
		}
		itemList.showVisuals( displayScreen );
		displayScreen.setCommandListenerFor(this);
		displayScreen.setNeedsReset(true);
		displayScreen.resetPointer(true);
		
		//transition depends on paging direction
		int transitionType = 1;
		if (currentPage > previousPage)
		{
			transitionType = 2;
		}
		
		// With page index 1 of 5 the caption is "2", then string 193, then "5".
		displayScreen.setCaption((currentPage + 1) + ResourceStrings.getInstance().getString(193) + pageCount);
		FireCanvas.getInstance(null).popLayer();
		
		if (this.displayScreen instanceof TabbedScreen)
		{
			MainMenu.getInstance().selectTab(1);
			transitionType = 0;
		}
		MobilBoom.showForm(this.displayScreen, transitionType);
		System.gc();
	}

	//called when respose to page resuest is come
	static void onPageData(final ContentLoader instance, final byte pageData[])
	{
		if (!instance.requestCancelled )
		{
			if (pageData == null)
			{
				Logger.log("Some error is occured in page downloading");
				FireCanvas.getInstance(null).popLayer();
				if (instance.displayScreen instanceof TabbedScreen)
				{
					MainMenu.getInstance().restoreTab();
				}
				FireCanvas.getInstance(null).getCurrentPanel().showPopup( ResourceStrings.getInstance().getString(299), null );   
				return;
			}
			
			// Any parsed result other than ErrorInfo is cast to ItemList.
			final Object o = PeerBoxParser.parsePacket(pageData);
			if (o instanceof ErrorInfo)
			{
				Logger.log("Critical error in paging !");
				FireCanvas.getInstance(null).popLayer();
				if (instance.displayScreen instanceof TabbedScreen)
				{
					MainMenu.getInstance().restoreTab();
				}
				FireCanvas.getInstance(null).getCurrentPanel().showPopup( ResourceStrings.getInstance().getString(299), null );   
				return;
			}
			//parsing data
			
			final ItemList incomingList = ((ItemList) o);
			
			//check for nulls
			if (instance.items != null)
			{
				//call for transit save
				instance.cachedItems = instance.items;
				//call for transit save
				instance.cachedPage = instance.loadedPage;
			}
			// By this point the previously loaded page, if there was one, has moved into
			// cachedItems under its page index, ready for a swap in requestPage.
			instance.items = incomingList.items;
			if ((instance.items == null) || ( instance.items.length == 0) )
			{
				FireCanvas.getInstance( null).popLayer();
				if (instance.displayScreen instanceof TabbedScreen)
				{
					MainMenu.getInstance().restoreTab();
				}               
				FireCanvas.getInstance( null ).getCurrentPanel().showPopup( ResourceStrings.getInstance().getString(186), null);   
				return;
			}
			
			// A changed total drops the cached page, so the next page change goes to the network.
			if (( instance.totalItems != -1 ) && (instance.totalItems != incomingList.count))
			{
				instance.cachedItems = null;
				instance.cachedPage = -1;
			}
			instance.totalItems = incomingList.count;
			// Ceiling division: 23 items at 10 per page gives 2, and the remainder of 3 adds a
			// third page.
			instance.pageCount = incomingList.count / instance.itemsPerPage;
			if ((incomingList.count % instance.itemsPerPage) != 0) instance.pageCount++;
			if (instance.pageCount == 1)
			{
				instance.showPagingItems = false;
			}
			
			// The first time the total differs from the number of items received, paging rows are
			// turned on, the page count is recomputed and the view returns to page 0.
			// pageCountFixed keeps this to once per loader: a total of 23 with 10 items received
			// gives 3 pages with paging rows, while 7 of 7 leaves paging off.
			if (( instance.totalItems != -1 ) && ( instance.totalItems != instance.items.length ) && (!instance.pageCountFixed))
			{
				instance.showPagingItems = true;
				instance.pageCount = instance.totalItems / instance.itemsPerPage;
				if ((instance.totalItems % instance.itemsPerPage) != 0) instance.pageCount++;
				instance.currentPage = 0;
				instance.pageCountFixed = true;
			}
			instance.showPage();   
		}        
	}
	
	/**
	 * Each branch matches a registry command by identity and returns, so at most one action runs.
	 * Save moves forward a page and Cancel moves back.
	 */
	public final void onCommand(final Command c, final ListItem2 item)
	{
		Logger.log( "Paging manager receved command");
		if (c == CommandRegistry.getInstance().getSaveCommand())
		{
			previousPage = currentPage;
			currentPage += 1;
			requestPage();
			return;
		}
		if (c == CommandRegistry.getInstance().getCancelCommand())
		{
			previousPage = currentPage;
			currentPage -= 1;
			requestPage();
			return;
		}
		
		// The info form is created on first use with the then-current panel and reused afterwards.
		if (c == CommandRegistry.getInstance().getApplyCommand())
		{
			if ( infoForm == null )
			{
				infoForm = new ItemListScreen( this, FireCanvas.getInstance( null ).getCurrentPanel());
			}
			MobilBoom.getInstance().showForm(infoForm);
			return;
		}
		
		// Builds or reuses the options menu for the selected row. Paging rows share the "common"
		// menu, which holds only Info.
		if (c == CommandRegistry.getInstance().getDetailsCommand())
		{
			//show menu for item
			CommandListScreen options = null;
			final Object instance = ((ListBox) displayScreen.getSelectedItem()).getSelectedItem().getValue();
			if (instance instanceof String)
			{
				options = (CommandListScreen) screenCache.get("common");
				if (options == null)
				{
					options = new CommandListScreen();    
					options.addCommandItem( CommandRegistry.getInstance().getInfoCommand());
					options.setCommandListenerFor(this);
					screenCache.put("common", options );
				}
				else
				{
					options.clearPending();
				}
			}
			else
			{
				boolean optionsArePaid = false;
				// Types 10 and 5 count as possibly paid and are cast to FeedItem for their slot
				// and flags.
				if (((CatalogItem2) instance).getType() == 10 || ((CatalogItem2) instance).getType() == 5)
				{
					optionsArePaid = true;
				}
				String key;
				// The key is the count value unless the count is 11 or the item is a paid type 10
				// or 5 item; those are keyed by their flags, such as "truefalse", which decide
				// what buildMediaMenu adds.
				if (((CatalogItem2) instance).getCount() != 11 && ((!optionsArePaid) || (BillingManager.getProductField(((FeedItem) instance).getSlot()).equals("0"))))
				{
					key = "" + ((CatalogItem2) instance).getCount();	 
				}
				else
				{
					key = "" + ((FeedItem) instance).isStarred() + ((FeedItem) instance).isFlagged();
				}
				options = (CommandListScreen) screenCache.get(key);
				if (options == null)
				{
					// Count 5 gets the media menu only when its product field is not "0";
					// otherwise it falls through to the default menu.
					switch (((CatalogItem2) instance).getCount())
					{
					case 5:
						if (!BillingManager.getProductField(((FeedItem) instance).getSlot()).equals("0"))
						{
							options = buildMediaMenu( (FeedItem) instance );
							break;
						}
						//free items get the default menu
					default:
						options = buildDefaultMenu();
						break;
					case 6:
					{
						options = new CommandListScreen();
						options.addCommandItem( CommandRegistry.getInstance().getBackCommand());
						options.addCommandItem( CommandRegistry.getInstance().getBuyCommand());
						options.addCommandItem( CommandRegistry.getInstance().getApplyCommand());
						options.setCommandListenerFor(this);
						break;
					}
					case 11:
						options = buildMediaMenu( (FeedItem) instance );
						break;
					case 20: //channel menu
						options = buildChannelMenu();
						break;
					}
					
					screenCache.put(key, options);    
				}
				else
				{
					options.clearPending();
				}
			}     
			
			// The paging entries are added each time the menu is shown, after it is fetched or
			// built: previous unless on the first page, next unless on the last.
			if (currentPage != 0)
			{
				options.addCommandEntry(CommandRegistry.getInstance().getCancelCommand());
			}
			if (currentPage < pageCount - 1)
			{
				options.addCommandEntry(CommandRegistry.getInstance().getSaveCommand());
			}
			
			options.layout();
			FireCanvas.getInstance( null ).setPanelWithTransition(options, 3);
			return;
		}   
		// String rows are paging rows: "-1" runs Cancel, "-2" runs Save and any other String does
		// nothing. Item rows show their own command list.
		if (c == CommandRegistry.getInstance().getSelectCommand())
		{
			Logger.log( "Item selected from the list");
			final ListBox list;
			if (((list = (ListBox) item).getSelectedItem().getValue() instanceof String))
			{
				final String rowValue;
				if ((rowValue = list.getSelectedItem().getValue().toString()).equals("-1"))
				{
					onCommand(CommandRegistry.getInstance().getCancelCommand(), item);   
				}
				else if ( rowValue.equals( "-2" ))
				{
					onCommand(CommandRegistry.getInstance().getSaveCommand(), item);    
				}
				return;
			}
			showItemCommands();
			return;
		}   
		
		if (c == CommandRegistry.getInstance().getPlayCommand())
		{
			StoreController.showDialog(((ListItem) ((ListBox) displayScreen.getSelectedItem()).getSelectedItem().getValue()));
			return;
		} 
		// Returns from a menu to the selected item's command list.
		if (c == CommandRegistry.getInstance().getBackCommand())
		{
			showItemCommands();
			return;
		}
		// Info only returns to the list when another panel is showing; otherwise it falls through
		// to commandListener.
		if ((c == CommandRegistry.getInstance().getInfoCommand()) && (FireCanvas.getInstance( null ).getCurrentPanel() != this.displayScreen))
		{
			MobilBoom.getInstance().showForm(displayScreen);
			return; 
		}   
		
		if (c == CommandRegistry.getInstance().getYesCommand())
		{
			StoreController.getInstance().openProfile(((FeedItem) ((ListBox) displayScreen.getSelectedItem()).getSelectedItem().getValue()));
			return;
		}
		
		if (c == CommandRegistry.getInstance().getDownloadCommand())
		{
			StoreController.getInstance().processPurchase(FireCanvas.getInstance(null).getCurrentPanel(), ((FeedItem) ((ListBox) displayScreen.getSelectedItem()).getSelectedItem().getValue()));
			return;
		} 
		
		// Free and Buy both go to the same confirmation with false.
		if ((c == CommandRegistry.getInstance().getFreeCommand()) || (c == CommandRegistry.getInstance().getBuyCommand()))
		{
			SearchResultHandler2.confirmAction(((ListItem) ((ListBox) displayScreen.getSelectedItem()).getSelectedItem().getValue()), false);
			return;
		}
		
		if (commandListener != null)
		{
			commandListener.onCommand(c, item);
		}
	}
	
	//displays commands supported for each item
	private void showItemCommands()
	{
		//list of displayed menu items
		if (this.extraCommands == null)
		{
			// An empty array lets the copy below run without a null check, and it stays in place
			// afterwards.
			extraCommands = new Command[0];
		}
		// Only reached for item rows, so the value is a CatalogItem2.
		final CatalogItem2 selected = ((CatalogItem2) ((ListBox) displayScreen.getSelectedItem()).getSelectedItem().getValue());
		final Command[] commands = CommandRegistry.getInstance().getCommands(selected.getType());
		
		// The type's commands come first and the extra commands after them: 3 type commands and 2
		// extras give 5 entries.
		final Command allCommands[] = new Command[commands.length + extraCommands.length];
		System.arraycopy(commands, 0, allCommands, 0, commands.length);
		System.arraycopy(extraCommands, 0, allCommands, commands.length, extraCommands.length);  
		
		selected.addCommands(allCommands, this);
	}
	
	//builds screen with channel actions
	private CommandListScreen buildChannelMenu()
	{
		// Holds Back, then No unless paging is locked, then any extra commands. Built menus are
		// cached in screenCache, so extras set later do not reach a menu that is already built.
		final CommandListScreen options = new CommandListScreen();    
		options.addCommandItem( CommandRegistry.getInstance().getBackCommand());
		if (!lockedPaging)
		{
			options.addCommandItem( CommandRegistry.getInstance().getNoCommand());
		}
		if (extraCommands != null)
		{
			for (int i = 0; i< extraCommands.length; i++)
			{
				options.addCommandItem(extraCommands[i]);
			}
		}
		options.setCommandListenerFor(this);
		return options;
	}
	
	//builds screen to display video from channel actions
	private CommandListScreen buildMediaMenu(final FeedItem item)
	{
		// Holds Back, Download if the item is flagged, Buy if it is starred, the extra commands,
		// then Apply last.
		final CommandListScreen options = new CommandListScreen();    
		options.addCommandItem( CommandRegistry.getInstance().getBackCommand());
		if (item.isFlagged())
		{
			options.addCommandItem(CommandRegistry.getInstance().getDownloadCommand());
		}
		if (item.isStarred())
		{
			options.addCommandItem(CommandRegistry.getInstance().getBuyCommand());
		}
		if (extraCommands != null)
		{
			for (int i = 0; i< extraCommands.length; i++)
			{
				options.addCommandItem(extraCommands[i]);
			}
		}
		options.addCommandItem(CommandRegistry.getInstance().getApplyCommand());
		options.setCommandListenerFor(this);
		return options;
	}
	
	//builds screen with default actions
	private CommandListScreen buildDefaultMenu()
	{
		final CommandListScreen options = new CommandListScreen();    
		options.addCommandItem( CommandRegistry.getInstance().getBackCommand());
		options.addCommandItem( CommandRegistry.getInstance().getDownloadCommand());
		options.addCommandItem( CommandRegistry.getInstance().getFreeCommand());
		options.addCommandItem( CommandRegistry.getInstance().getApplyCommand());
		options.setCommandListenerFor(this);
		return options;
	}
	
	//////////////////////Accessor methods for simple access of internal variables////////////////////////////////////
	
	public final CatalogItem2 getSelectedItem()
	{
		// Expects the selected row to hold a CatalogItem2, so it must not be a paging row.
		return ((CatalogItem2) ((ListBox) displayScreen.getSelectedItem()).getSelectedItem().getValue());
	}
	
	public final int getPageCount()
	{
		return pageCount;
	}
	
	/**
	 * Records the old page so showPage picks the forward transition when the new page is higher.
	 */
	public final void setPage(final int page)
	{
		previousPage = currentPage;
		currentPage = page;
		requestPage();
	}
	
	/**
	 * Changes the page index without requesting anything, and returns the page passed in.
	 */
	static int setCurrentPage(final ContentLoader instance, final int page)
	{
		instance.currentPage = page;
		return page;
	}
	
	static int getPreviousPage(final ContentLoader instance)
	{
		return instance.previousPage;
	}
	
	static boolean markRequestCancelled(final ContentLoader instance, final boolean value)
	{
		instance.requestCancelled = true;
		return instance.requestCancelled;
	}
	
	static ListScreen getDisplayScreen(final ContentLoader instance)
	{
		return instance.displayScreen;
	}
	
	static ListScreen getPreviousScreen(final ContentLoader instance)
	{
		return instance.previousScreen;
	}
	
	//////////////////////Accessor methods Ends Here////////////////////////////////////
	
	////////////////////Server interaction methode starts here//////////////////////////
	
	public static void voteForItem( final ListScreen owner, final FeedItem item )
	{
		if ((SettingsManager.getInstance().getDeviceId() == null))
		{
			SocialActions.showNotLoggedIn( owner );
		}
		else
		{
			MobilBoom.getInstance().runInBackground( new ConfirmCommand());
			NetworkUtil.voteItem( new DownloadResponseHandler(item), SettingsManager.getInstance().getDeviceId(), "" + item.getId());
		}
	}
	
	static void onVoteResponse(final byte response[], final FeedItem actionItem)
	{
		String message;
		// voteCancelled is static and only ever set to true. After markVoteCancelled, every later
		// response for any item is ignored.
		if (!voteCancelled)
		{
			if (response == null)
			{
				Logger.log("Unknown error in voting");
				message = ResourceStrings.getInstance().getString(299);
			}
			else
			{
				// A non-null reply is cast to ErrorInfo. Code 0 counts a hit on the item, codes 9
				// and 8 have their own messages, and any other code shares the message used for a
				// null reply.
				final ErrorInfo errorInfo = ( ErrorInfo ) PeerBoxParser.parsePacket(response);
				Logger.log("Server answer Code : " + errorInfo.getCode() + "  Message: " + errorInfo.getMessage());
				
				if (errorInfo.getCode() == 0)
				{
					message = ResourceStrings.getInstance().getString( 317);
					actionItem.incrementHits();
				}
				else if (errorInfo.getCode() == 9)
				{
					message = ResourceStrings.getInstance().getString( 251);
				}
				else if (errorInfo.getCode() == 8)
				{
					message = ResourceStrings.getInstance().getString( 78);
				}
				else
				{
					message = ResourceStrings.getInstance().getString(299);
				}
			}
			FireCanvas.getInstance(null).getCurrentPanel().showPopup(message, null);
		}
		
	}
	
	static boolean markVoteCancelled(final boolean value)
	{
		voteCancelled = true;
		return voteCancelled;
	}  
	
	/**
	 * Opens a new list screen for the user's channel with the URL-encoded name. The current panel
	 * becomes the loader's previous screen, and a ScreenCloser for it receives commands the loader
	 * does not handle; reload then fetches page 0.
	 */
	public static void openChannel(final String username)
	{
		final ListScreen current = FireCanvas.getInstance( null ).getCurrentPanel();
		final ListScreen user = new ListScreen();
		user.setTitle(username + "'s channel");
        user.setCommand(CommandRegistry.getInstance().getInfoCommand());	
		final ContentLoader loader = new ContentLoader( "upload/GetChannelItems.ashx?ChannelID=249&User=" + NetworkUtil.urlEncode( username ), current, user, ResourceStrings.getInstance().getString(176 ));
		final ScreenCloser commandListener = new ScreenCloser( current );
		loader.commandListener = commandListener;
		loader.reload();
	}
}
