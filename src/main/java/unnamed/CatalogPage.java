package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class CatalogPage extends AppScreen implements CommandHandler {

	private final ScreenController controller;
	public long critId;
	public int returnIndex = -1;
	public long page;

	private Command openCommand;
	private Command downloadsCommand;
	private final IdName[] featuredAlbums;
	public boolean loaded=false;
	private Command backCommand;

	public CatalogPage(final CatalogClient rootArray, final ScreenController controller,
	                   final EntryBatch entryBatch, final long critId, final long page,
	                   final int returnIndex) {
		super(StringTable.getInstance().getString(26));

		this.controller = controller;
		this.returnIndex = returnIndex;

		Log.log("rootArray.getCatalogId() = " + entryBatch.getTimestamp() + "; critId = " + critId + "; page = " + page);
		featuredAlbums = rootArray.fetchArtists(entryBatch.getTimestamp(), critId, page);
		if (featuredAlbums == null) {

		} else {loaded=true;
			this.critId = critId;
			this.page = page;
			Log.log("featuredAlbums.length = " + featuredAlbums.length);
			for (int i = 0; i < featuredAlbums.length; i++) {
				addItem(featuredAlbums[i].getName(), null, null);
			}

			refresh();

			openCommand = CommandSet.getInstance().getSelectCommand();
			downloadsCommand = CommandSet.getInstance().getEditCommand();
			backCommand = CommandSet.getInstance().getInfoCommand();
			setCommand(openCommand);
			setCommand(downloadsCommand);
		}
	}

	public void handleCommand(final Command c, final Displayable arg1) {
		if (c == backCommand) {
			if (AppDisplay.getInstance((Display)null).getCurrentPanel() != this) {
				MobilBoom.getInstance().showForm((AppScreen) this);
			} else {
				controller.suppressNextNavigation();
				controller.showTrack((MediaItemInfo) null, (CatalogClient) null, (EntryBatch) null, returnIndex);
			}

			return;
		} else if (c == downloadsCommand) {
			Log.log("Go to Downloads");
			InboxScreen.getInstance().selectDefaultTab();
		} else if (c == null) {
			MobilBoom.getInstance().showHelpScreen();
		} else if (c == openCommand) {
			final Displayable l;
			if (!((l = ((AppScreen)this).getSelectedItem()) instanceof ListBox)) {
				Log.log("Selected element is not listbox !");
			} else {
				final MediaListItem pi;
				final int idx = Integer.parseInt((String)(pi = (MediaListItem) ((ListBox)l).getSelectedItem()).getValue());
				if (CatalogPage.this.getItemCount2() == 0) {
					return;
				}

				Log.log("index=" + idx);
				controller.openHome();
				new ItemPlayThread(this,idx).start();
				return;
			}
		} else {
			super.handleCommand(c, arg1);
		}
	}

	static IdName[] getFeaturedAlbums(final CatalogPage screen) {
		return screen.featuredAlbums;
	}

	static ScreenController getController(final CatalogPage screen) {
		return screen.controller;
	}
}
