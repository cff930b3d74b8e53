package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class CatalogPage extends CatalogScreen implements ActionHandler {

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
		super(ResourceStrings.getInstance().getString(26));

		this.controller = controller;
		this.returnIndex = returnIndex;

		Logger.log("rootArray.getCatalogId() = " + entryBatch.getTimestamp() + "; critId = " + critId + "; page = " + page);
		featuredAlbums = rootArray.fetchArtists(entryBatch.getTimestamp(), critId, page);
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
			backCommand = CommandRegistry.getInstance().getInfoCommand();
			setCommand(openCommand);
			setCommand(downloadsCommand);
		}
	}

	public void onCommand(final Command c, final ListItem2 arg1) {
		if (c == backCommand) {
			if (FireCanvas.getInstance((Display)null).getCurrentPanel() != this) {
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
			final ListItem2 l;
			if (!((l = this.getSelectedItem()) instanceof ListBox)) {
				Logger.log("Selected element is not listbox !");
			} else {
				final MediaListItem pi;
				final int idx = Integer.parseInt((String)(pi = (MediaListItem) ((ListBox)l).getSelectedItem()).getValue());
				if (CatalogPage.this.getItemCount2() == 0) {
					return;
				}

				Logger.log("index=" + idx);
				controller.openHome();
				new ItemPlayThread(this,idx).start();
				return;
			}
		} else {
			super.onCommand(c, arg1);
		}
	}

	static IdName[] getFeaturedAlbums(final CatalogPage screen) {
		return screen.featuredAlbums;
	}

	static ScreenController getController(final CatalogPage screen) {
		return screen.controller;
	}
}
