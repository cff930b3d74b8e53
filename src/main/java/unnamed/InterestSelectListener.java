package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class InterestSelectListener implements ActionHandler {
	private final CatalogEditScreen owner;

	InterestSelectListener(CatalogEditScreen ce) {
		this.owner = ce;
	}

	public final void onCommand(final Command command, final ListItem2 item) {
		Logger.log("Interest select command receivced");
		if (command == CommandRegistry.getInstance().getSelectCommand()) {
			final MediaListItem mli = (MediaListItem) ((ListBox) item).getSelectedItem();
			if (!mli.isMarked()) {
				mli.setMarked(true);
				CatalogEditScreen.getCatalogItem(this.owner).getInterestIds().addElement(mli.getValue());
				mli.setImage(ImageCache.getInstance().loadImage(("/checkedbox.png")));
			}
			else {
				mli.setMarked(false);
				CatalogEditScreen.getCatalogItem(this.owner).getInterestIds().removeElement(mli.getValue());
				mli.setImage(ImageCache.getInstance().loadImage(("/box.png")));
			}
		}
		else if (command == CommandRegistry.getInstance().getInfoCommand()) {
			MobilBoom.getInstance().showForm((ListScreen) this.owner);
		}
		else if (command == CommandRegistry.getInstance().getHelpCommand()) {
			CatalogEditScreen.refreshSummary(this.owner);
		}
	}
}
