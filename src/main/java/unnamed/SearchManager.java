/*
 * Singleton that runs one keyword search at a time and builds its result screen from two sources.
 * search resets the per-search state. It then starts a network search of one of four kinds, each
 * with its own callback, plus a matching ProxySearch when the cache is enabled. The three
 * handle*Result methods turn catalog replies into list items, then set resultsReady and notify the
 * shared lock. showResults, which adds MediaItemInfo results, waits on that lock first, so catalog
 * items are placed before its own. screenShown records whether a handler already displayed the
 * screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class SearchManager {
	private static SearchManager instance;
	private SearchResultHandler2 resultsMenu;
	private CountryScreen listener;
	/**
	 * Off until enableCache is called; while it is off, search creates no ProxySearch.
	 */
	private boolean cacheEnabled;
	private ListScreen resultScreen;
	/**
	 * Every entry added for the current search, by a handler or by showResults; each search
	 * replaces it with a new Vector.
	 */
	private Vector results;
	/**
	 * The kind passed to the last search; showResults chooses its icon from it.
	 */
	private int searchType;
	private ProxySearch cache;
	/**
	 * Guarded by lock. A known search kind sets it false, and each handler sets it true, even
	 * after a failure, so showResults can go on.
	 */
	private boolean resultsReady;
	/**
	 * Static, so every wait and notify uses the same monitor.
	 */
	private static final Object lock = new Object();
	/**
	 * Set once a handler has displayed resultScreen, so showResults then re-lays it out instead of
	 * showing it again.
	 */
	private boolean screenShown;
	private boolean searchAborted;

	private SearchManager() {
		this.resultsMenu = new SearchResultHandler2(this);
	}

	/**
	 * Screens created after this use the new menu; an existing resultScreen keeps the listener it
	 * was given.
	 */
	public void resetMenu() {
		resultsMenu = new SearchResultHandler2(this);
	}

	public static SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}
		return instance;
	}

	public void enableCache() {
		cacheEnabled = true;
	}

	public void setListener(final CountryScreen listener) {
		this.listener = listener;
	}

	/**
	 * If a result screen exists but another panel is on top, back returns to it with transition 2.
	 * Only from the result screen itself, or with none built, does it cancel the cached search and
	 * leave, to tab 2 of the listener or the default tab.
	 */
	public void goBack() {
		Logger.log("Returning to previous screen");
		FireCanvas.getInstance(null).popLayer();

		if (FireCanvas.getInstance(null).getCurrentPanel() != resultScreen && resultScreen != null) {
			MobilBoom.showForm(resultScreen, 2);
			return;
		}

		cache.cancelSearch();
		if (listener != null) {
			listener.resetTab(2);
		} else {
			MobilBoom.showDefaultTab();
		}
	}

	public void search(final String keyword, final int searchType) {
		// Per-search state is reset before anything starts, so this search's handlers never see
		// the previous screen or results.
		searchAborted = false;
		screenShown = false;
		results = new Vector();
		resultScreen = null;

		// A still-running cached search from the previous call is cancelled; a new ProxySearch is
		// made only when caching is enabled.
		if (cache != null) {
			cache.cancelSearch();
		}
		if (cacheEnabled) {
			cache = new ProxySearch(this);
		}

		final DialogCloseListener closeListener = new DialogCloseListener(this);
		MobilBoom.getInstance().runInBackground(closeListener);

		this.searchType = searchType;
		// Each known kind clears resultsReady before its request starts, so a showResults call
		// that arrives early waits for the catalog reply. Kind 1 searches /Catalog, 0 and 2
		// /Upload and 3 /Ringtones, each with its own callback class.
		switch (searchType) {
		case 1:
			resultsReady = false;
			NetworkUtil.startSearch(new DataListener(this), keyword, 1,
			                          "/Catalog"); //$NON-NLS-1$
			if (cacheEnabled) {
				cache.startSearch(keyword, 1);
			}
			break;
		case 0:
			resultsReady = false;
			NetworkUtil.startSearch(new PacketHandler(this), keyword, 5,
			                          "/Upload"); //$NON-NLS-1$

			if (cacheEnabled) {
				cache.startSearch(keyword, 0);
			}
			break;
		case 2:
			resultsReady = false;
			NetworkUtil.startSearch(new ParsedResultCallback(this), keyword,
			                          10, "/Upload"); //$NON-NLS-1$

			if (cacheEnabled) {
				cache.startSearch(keyword, 2);
			}
			break;
		case 3:
			resultsReady = false;
			NetworkUtil.startSearch(new ResponseHandler4(this),
			                          keyword, 6, "/Ringtones"); //$NON-NLS-1$

			if (cacheEnabled) {
				cache.startSearch(keyword, 3);
			}
			break;
		// An unknown kind logs and backs out through goBack, leaving resultsReady unchanged.
		default:
			Logger.log("Error ! Unknown search type requested in SearchManager: " + searchType); //$NON-NLS-1$
			goBack();
		}
	}

	/**
	 * Always replaces resultScreen with an empty screen wired to resultsMenu and its side
	 * commands, then pops the canvas's top layer.
	 */
	private void createResultScreen() {
		resultScreen = new ListScreen();
		resultScreen.setTitle(ResourceStrings.getInstance().getString(220));

		resultScreen.setCommandListenerFor(resultsMenu);
		final Command[] commands = resultsMenu.getSideCommands();
		for (int i = 0; i < commands.length; i++) {
			resultScreen.setCommand(commands[i]);
		}
		FireCanvas.getInstance(null).popLayer();
	}

	/**
	 * Blocks the calling thread until resultsReady is true, that is until this search's catalog
	 * handler has finished.
	 */
	public void showResults(final Vector dataArray) {
		Logger.log("Addind ed2k results to the list");

		// wait until the catalog search has delivered its results
		synchronized (SearchManager.lock) {
			while (!resultsReady) {
				try {
					SearchManager.lock.wait();
				} catch (final InterruptedException e) {
				}
			}
		}

		// offset stays 0 when the screen is created here. It becomes 1 when non-empty data is
		// appended to a screen a handler already filled, whose last item must then be a ListBox.
		// buildVisuals gets offset == 0 as its first flag.
		int offset = 0;
		if (resultScreen == null) {
			createResultScreen();
		} else if (dataArray == null || dataArray.size() <= 0) {
		} else {
			final ListBox listBox = (ListBox)(resultScreen.getItem(resultScreen.getItemCount() - 1));
			listBox.resetWrapForward(false);
			offset = 1;
		}

		ItemListBuilder visBuilder;
		(visBuilder = new ItemListBuilder())
		.setCommands(resultsMenu, CommandRegistry.getInstance().getBackCommand());

		if (dataArray != null) {
			for (int i = 0; i < dataArray.size(); i++) {
				final MediaItemInfo info = (MediaItemInfo)dataArray.elementAt(i);
				final String lowerName = info.getDescription().toLowerCase();
				// Only these extensions are kept, compared in lower case: "Clip.MP4" is kept, and
				// "notes.txt" is logged and skipped.
				if (!(lowerName.endsWith(".3gp")   //$NON-NLS-1$
				      ||
				         lowerName.endsWith(".mp4")   //$NON-NLS-1$
				         ||
				         lowerName.endsWith(".jpg")  //$NON-NLS-1$
				         ||
				         lowerName.endsWith(".jpeg")  //$NON-NLS-1$
				         ||
				         lowerName.endsWith(".png")  //$NON-NLS-1$
				         ||
				         lowerName.endsWith(".bmp")  //$NON-NLS-1$
				         ||
				         lowerName.endsWith(".mp3") //$NON-NLS-1$
				         ||
				         lowerName.endsWith(".mid") //$NON-NLS-1$
				         ||
				         lowerName.endsWith(".midi"))) //$NON-NLS-1$
				{
					Logger.log("Skipping file: " + lowerName); //$NON-NLS-1$
				} else {
					results.addElement(dataArray.elementAt(i));
					final String mainLine = info.getDescription();
					final String subLine =
					    ResourceStrings.getInstance().getString(267) +
					    ListItem.formatSize(info.getSize());

					final Image img;

					// The icon follows the search kind; an unknown kind gets the same icon as kind
					// 0.
					switch (searchType) {
					case 2:
						img = ImageCache.getInstance().loadImage("/catalog_image.png"); //$NON-NLS-1$
						break;
					case 1:
						img = ImageCache.getInstance().loadImage("/def_music.png"); //$NON-NLS-1$
						break;
					case 3:
						img = ImageCache.getInstance().loadImage("/ringtone_com.png"); //$NON-NLS-1$
						break;
					case 0:
						img = ImageCache.getInstance().loadImage("/catalog_video.png"); //$NON-NLS-1$
						break;
					default:
						img = ImageCache.getInstance().loadImage("/catalog_video.png"); //$NON-NLS-1$
						break;
					}
					final MediaListItem listItem = new MediaListItem(mainLine, subLine, img, info, false,
					        ImageCache.getInstance().loadImage("/emule.png")); //$NON-NLS-1$
					visBuilder.addItem(listItem);

				}
			}
			// results also holds catalog entries added by the handlers, so this holds when either
			// source found something, even if every item here was skipped.
			if (results.size() > 0) {
				visBuilder.buildVisuals(resultScreen, offset == 0, true);
				visBuilder.showVisuals(resultScreen);
			}
		}

		resultScreen.setTitle(ResourceStrings.getInstance().getString(117));

		// If no handler has shown the screen yet, it is shown when anything was found, or else a
		// popup appears on the current panel. If a handler has shown it, only the selected item is
		// laid out again.
		if (!screenShown) {
			if (results.size() > 0) {
				MobilBoom.getInstance().showForm(resultScreen);
			} else {
				FireCanvas.getInstance(null).getCurrentPanel().showPopup(ResourceStrings.getInstance().getString(186), null);
			}
		} else {
			resultScreen.layoutItem(resultScreen.getSelectedItem());
		}
	}

	/**
	 * Sets searchAborted and returns true.
	 */
	static boolean markAborted(final SearchManager manager, final boolean cAbortable) {
		return manager.searchAborted = true;
	}

	static ProxySearch getCache(final SearchManager manager) {
		return manager.cache;
	}

	static boolean isAborted(final SearchManager manager) {
		return manager.searchAborted;
	}

	/**
	 * Turns a Song array into result items. A null or ErrorInfo reply only logs, and an empty
	 * array builds no screen. In each of these cases resultsReady is still set; resultScreen stays
	 * null from search, nothing is shown here, and showResults creates the screen later.
	 */
	static void handleMusicResult(final SearchManager manager, final Object result) {
		if (result == null) {
			Logger.log("Problem during search in music catalog");
		} else if (result instanceof ErrorInfo) {
			Logger.log("Error message received: " + ((ErrorInfo)result).getMessage());
		} else {
			final Song[] music;
			// The screen is created only for a non-empty array, so buildVisuals below is reached
			// only with a screen.
			if ((music = (Song[])result).length > 0) {
				manager.createResultScreen();
			}

			ItemListBuilder visBuilder;
			(visBuilder = new ItemListBuilder())
			.setCommands(manager.resultsMenu, CommandRegistry.getInstance().getBackCommand());

			for (int i = 0; i < music.length; i++) {
				final SongItem itemToAdd = new SongItem(music[i]);
				manager.results.addElement(itemToAdd);
				final String mainLine = itemToAdd.getArtists();
				final String subLine = itemToAdd.getSongName();

				final Image icon;
				icon = itemToAdd.getTrack().getImageData();
				final MediaListItem listItem = new MediaListItem(mainLine, subLine,
				        icon, itemToAdd,
				        false
				                                          );
				visBuilder.addItem(listItem);
			}

			if (music.length > 0) {
				visBuilder.buildVisuals(manager.resultScreen, true, true);
				visBuilder.showVisuals(manager.resultScreen);
			}
		}

		// set the results ready and wake a showResults call waiting for them
		synchronized (SearchManager.lock) {
			manager.resultsReady = true;
			SearchManager.lock.notifyAll();
		}

		// Shown only when a screen exists; screenShown then keeps showResults from showing it a
		// second time.
		if (manager.resultScreen != null) {
			MobilBoom.getInstance().showForm(manager.resultScreen);
			manager.screenShown = true;
		}
	}

	/**
	 * Same flow as handleMusicResult, for an ItemList of FeedItem; an item without its own image
	 * gets a fallback icon.
	 */
	static void handleVideoResult(final SearchManager manager, final Object result) {
		if (result == null) {
			Logger.log("Problem during search in videos catalog");
		} else if (result instanceof ErrorInfo) {
			Logger.log("Error message received: " + ((ErrorInfo)result).getMessage());
		} else {
			final ItemList list;
			final FeedItem[] video;
			if ((video = (FeedItem[])(list = (ItemList)result).items).length > 0) {
				manager.createResultScreen();
			}

			ItemListBuilder visBuilder;
			(visBuilder = new ItemListBuilder())
			.setCommands(manager.resultsMenu, CommandRegistry.getInstance().getBackCommand());

			for (int i = 0; i < list.items.length; i++) {
				manager.results.addElement(video[i]);

				Image icon;
				if((icon = video[i].getImage()) == null)
				{
				    // Types 5 and 11 get the video icon and any other type the image icon, e.g.
				    // type 5 gives /catalog_video.png and type 7 gives /catalog_image.png.
				    if(video[i].getType() == 5 || video[i].getType() == 11)
				    {
				    	icon = ImageCache.getInstance().loadImage("/catalog_video.png");
				    }
				    else
				    {
				    	icon = ImageCache.getInstance().loadImage("/catalog_image.png");
				    }
				}
				final String mainLine = video[i].getDescription();
				final String subLine = ResourceStrings.getInstance().getString(267) +
				                        ListItem.formatSize(video[i].getSize());

				final MediaListItem listItem = new MediaListItem(mainLine, subLine,
				        icon, video[i],
				        false);
				visBuilder.addItem(listItem);
			}

			if (video.length > 0) {
				visBuilder.buildVisuals(manager.resultScreen, true, true);
				visBuilder.showVisuals(manager.resultScreen);
			}
		}

		// set the results ready and wake a showResults call waiting for them
		synchronized (SearchManager.lock) {
			manager.resultsReady = true;
			SearchManager.lock.notifyAll();
		}

		if (manager.resultScreen != null) {
			MobilBoom.getInstance().showForm(manager.resultScreen);
			manager.screenShown = true;
		}
	}

	/**
	 * Unlike the other two handlers, a null or ErrorInfo reply sets resultsReady and returns at
	 * once, skipping the display step.
	 */
	static void handleRingtoneResult(final SearchManager manager, final Object result) {
		if (result == null) {
			Logger.log("Problem during search in ringtone catalog");
			synchronized (SearchManager.lock) {
				manager.resultsReady = true;
				SearchManager.lock.notifyAll();
			}
			return;
		} else if (result instanceof ErrorInfo) {
			Logger.log("Error message received: " + ((ErrorInfo)result).getMessage());
			synchronized (SearchManager.lock) {
				manager.resultsReady = true;
				SearchManager.lock.notifyAll();
			}
			return;
		}

		final Ringtone[] ringtones;
		if ((ringtones = (Ringtone[])((ItemList)result).items).length > 0) {
			manager.createResultScreen();
		}

		ItemListBuilder visBuilder;
		(visBuilder = new ItemListBuilder())
		.setCommands(manager.resultsMenu, CommandRegistry.getInstance().getBackCommand());

		for (int i = 0; i < ringtones.length; i++) {
			manager.results.addElement(ringtones[i]);
			final String mainLine = ringtones[i].getDescription();
			final String subLine =
			    ResourceStrings.getInstance().getString(267) +
			    ListItem.formatSize(ringtones[i].getSize());
			final Image img = ImageCache.getInstance().loadImage("/ringtone_com.png"); //$NON-NLS-1$
			final MediaListItem listItem = new MediaListItem(mainLine, subLine, img, ringtones[i], false);
			visBuilder.addItem(listItem);
		}
		if (ringtones.length > 0) {
			visBuilder.buildVisuals(manager.resultScreen, true, true);
			visBuilder.showVisuals(manager.resultScreen);
		}

		// set the results ready and wake a showResults call waiting for them
		synchronized (SearchManager.lock) {
			manager.resultsReady = true;
			SearchManager.lock.notifyAll();
		}

		if (manager.resultScreen != null) {
			MobilBoom.getInstance().showForm(manager.resultScreen);
			manager.screenShown = true;
		}
	}
}
