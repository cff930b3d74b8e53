/*
 * Shows one page of a catalog as a list of names fetched while the page is built, and routes its
 * commands. The constructor asks the client for the page's IdName entries. Only when that fetch
 * returns an array does it fill the list, remember critId and page, and attach the open and
 * downloads commands. Opening an entry reads an index from the selected list box, goes home and
 * starts a play thread with this page. The static accessors give other classes the fetched entries
 * and the controller.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class CatalogPage extends CatalogScreen implements ActionHandler {

	private final ScreenController controller;
	public long critId;
	/**
	 * Passed to showTrack when the back command arrives while this page is the current panel.
	 */
	public int returnIndex = -1;
	public long page;

	private Command openCommand;
	private Command downloadsCommand;
	private final IdName[] featuredAlbums;
	/**
	 * True only when the fetch returned a non-null array. A null result leaves the page empty,
	 * with no commands attached and critId and page at 0.
	 */
	public boolean loaded=false;
	private Command backCommand;

	public CatalogPage(final CatalogClient rootArray, final ScreenController controller,
	                   final EntryBatch entryBatch, final long critId, final long page,
	                   final int returnIndex) {
		super(ResourceStrings.getInstance().getString(26));

		this.controller = controller;
		this.returnIndex = returnIndex;

		Logger.log("rootArray.getCatalogId() = " + entryBatch.getCatalogId() + "; critId = " + critId + "; page = " + page);
		// The fetch runs inside the constructor, so building the page waits for it.
		featuredAlbums = rootArray.fetchArtists(entryBatch.getCatalogId(), critId, page);
		if (featuredAlbums == null) {

		} else {loaded=true;
			this.critId = critId;
			this.page = page;
			Logger.log("featuredAlbums.length = " + featuredAlbums.length);
			for (int i = 0; i < featuredAlbums.length; i++) {
				addItem(featuredAlbums[i].getName(), null, null);
			}

			refresh();

			openCommand = CommandRegistry.getInstance().getSelectCommand();
			downloadsCommand = CommandRegistry.getInstance().getEditCommand();
			// Kept only for matching in onCommand; just open and downloads are added to the screen
			// here.
			backCommand = CommandRegistry.getInstance().getInfoCommand();
			setCommand(openCommand);
			setCommand(downloadsCommand);
		}
	}

	public void onCommand(final Command c, final ListItem2 view) {
		// Back: if another panel is on top, this page is brought forward. If the page is already
		// current, suppressNextNavigation is called before the track list is shown at returnIndex.
		if (c == backCommand) {
			if (FireCanvas.getInstance(null).getCurrentPanel() != this) {
				MobilBoom.getInstance().showForm(this);
			} else {
				controller.suppressNextNavigation();
				controller.showTrack(null, null, null, returnIndex);
			}

			return;
		} else if (c == downloadsCommand) {
			Logger.log("Go to Downloads");
			DownloadsTab.getInstance().selectDefaultTab();
		} else if (c == null) {
			MobilBoom.getInstance().showMenuGrid();
		} else if (c == openCommand) {
			final ListItem2 selected;
			if (!((selected = this.getSelectedItem()) instanceof ListBox)) {
				Logger.log("Selected element is not listbox !");
			} else {
				// Each list box item carries its index as a numeric string value, e.g. "3" gives
				// idx 3.
				final int idx = Integer.parseInt((String)((ListBox)selected).getSelectedItem().getValue());
				if (getEntryCount() == 0) {
					return;
				}

				Logger.log("index=" + idx);
				// openHome is requested first, and the play work then runs on its own thread
				// instead of the command thread.
				controller.openHome();
				new ItemPlayThread(this,idx).start();
				return;
			}
		} else {
			// Commands this page does not know go to the base screen.
			super.onCommand(c, view);
		}
	}

	/**
	 * Static accessors let other classes in the package read these private fields.
	 */
	static IdName[] getFeaturedAlbums(final CatalogPage screen) {
		return screen.featuredAlbums;
	}

	static ScreenController getController(final CatalogPage screen) {
		return screen.controller;
	}
}
