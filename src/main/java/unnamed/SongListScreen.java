/*
 * Catalog screen that lists the songs of a selected item, with artist names when asked. Its
 * commands lead to buy or free confirmation, fetching, SMS recommendation, details and navigation.
 * If the item has no children, the constructor returns early: songs stays null, hasSongs stays
 * false and no commands are set. onCommand reads the selected list entry's value as an index into
 * songs.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class SongListScreen extends CatalogScreen implements ActionHandler {

	private final ScreenController owner;

	private Song songs[];

	private final int index;

	private Command buyCommand;

	private Command freeCommand;

	private Command searchCommand;

	private Command backCommand;

	private Command infoCommand;

	private Command shareCommand;

	/**
	 * Set to true only once the item has children and the list is filled.
	 */
	public boolean hasSongs = false;

	public SongListScreen(ScreenController owner, CatalogItem4 selectedItem,
			int index, boolean withArtist) {
		super(selectedItem.getName());
		this.index = index;
		this.owner = owner;
		Song children[];
		boolean showArtist = withArtist;
		if ((children = selectedItem.getChildren()) == null)
			return;

		hasSongs = true;
		this.songs = children;
		for (int i = 0; i < children.length; i++) {

			if (showArtist)
				addItem(children[i].getArtistName(),
						children[i].getSongName(), null);
			else
				addItem(children[i].getSongName(), null, null);

		}

		refresh();

		// The fields hold registry commands under other names: buyCommand is the back command,
		// backCommand the info command, infoCommand the play command and shareCommand the add
		// command.
		buyCommand = CommandRegistry.getInstance().getBackCommand();
		// The second tab shows the free command in place of buy; onCommand reads the same flag
		// when it runs.
		if (owner.secondTabActive)
			freeCommand = CommandRegistry.getInstance().getFreeCommand();
		else
			freeCommand = CommandRegistry.getInstance().getBuyCommand();
		searchCommand = CommandRegistry.getInstance().getEditCommand();
		backCommand = CommandRegistry.getInstance().getInfoCommand();
		infoCommand = CommandRegistry.getInstance().getPlayCommand();
		shareCommand = CommandRegistry.getInstance().getAddCommand();
		setCommand(buyCommand);
		setCommand(freeCommand);
		setCommand(searchCommand);

		setCommand(infoCommand);
		setCommand(shareCommand);
		setCommand(backCommand);

	}

	public void onCommand(Command c, ListItem2 context) {
		ListItem2 selected = getSelectedItem();

		if (!(selected instanceof ListBox)) {
			Logger.log("Selected element is not listbox !");
			return;
		}
		ListBox listBox = (ListBox) selected;

		MediaListItem item = listBox.getSelectedItem();
		// The value is parsed before any command is checked, so even a null command needs a
		// numeric value.
		int idx = Integer.parseInt((String) item.getValue());

		if (c == null) {
			MobilBoom.getInstance().showMenuGrid();
			return;
		}

		if (c == searchCommand) {
			DownloadsTab.getInstance().selectDefaultTab();
			return;
		}

		if (c == backCommand) {
			// If another panel is in front, this screen is shown again; otherwise the owner
			// navigates to this screen's index.
			if (FireCanvas.getInstance(null).getCurrentPanel() != this)
				MobilBoom.getInstance().showForm(this);
			else
				owner.navigateTo(index);
			return;
		}

		if (c == freeCommand) {
			if (owner.secondTabActive) {
				Logger.log("free");
				// The second argument is true on the free path and false on the buy path.
				SearchResultHandler2.confirmAction(new SongItem(
						songs[idx]), true);
			} else {
				Logger.log("Buy");
				SongItem si = new SongItem(songs[idx]);
				SearchResultHandler2.confirmAction(si, false);
			}
			return;
		}

		// The select command also starts a fetch for the chosen index.
		if (c == buyCommand
				|| c == CommandRegistry.getInstance().getSelectCommand()) {
			Logger.log(new StringBuffer().append("index=").append(idx)
					.toString());
			new FetchThread(this,idx).start();
			return;
		}
		if (c == infoCommand) {
			SmsRecommendForm recommendInput = new SmsRecommendForm(
					FireCanvas.getInstance(null).getCurrentPanel());
			
			recommendInput.setRecommendationTarget(new SongItem(songs[idx]));
			MobilBoom.getInstance().showForm(recommendInput);
			return;
		}
		if (c == shareCommand) {

			DetailLoader.open(songs[idx],
					FireCanvas.getInstance(null).getCurrentPanel());
			return;
		}

		// Commands not matched above go to CatalogScreen's handling.
		super.onCommand(c, context);
	}
	
	static Song[] getSongs(SongListScreen screen){
		return screen.songs;
	}
	
	static ScreenController getOwner(SongListScreen screen){
		return screen.owner;
	}
}
