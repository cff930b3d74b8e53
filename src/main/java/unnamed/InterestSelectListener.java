/*
 * Responds to commands on a catalog edit screen's interest list: select toggles the chosen
 * interest's mark, adds or removes its value in the catalog item's interest ids and swaps its box
 * image; info shows the screen's form, and help refreshes its summary.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class InterestSelectListener implements ActionHandler {
	private final CatalogEditScreen owner;

	InterestSelectListener(CatalogEditScreen screen) {
		this.owner = screen;
	}

	public final void onCommand(final Command command, final ListItem2 item) {
		Logger.log("Interest select command receivced");
		if (command == CommandRegistry.getInstance().getSelectCommand()) {
			// Requires a current selection, since getSelectedItem returns null when none is
			// chosen.
			final MediaListItem interest = (MediaListItem) ((ListBox) item).getSelectedItem();
			if (!interest.isMarked()) {
				interest.setMarked(true);
				CatalogEditScreen.getCatalogItem(this.owner).getInterestIds().addElement(interest.getValue());
				interest.setImage(ImageCache.getInstance().loadImage(("/checkedbox.png")));
			}
			else {
				interest.setMarked(false);
				CatalogEditScreen.getCatalogItem(this.owner).getInterestIds().removeElement(interest.getValue());
				interest.setImage(ImageCache.getInstance().loadImage(("/box.png")));
			}
		}
		else if (command == CommandRegistry.getInstance().getInfoCommand()) {
			MobilBoom.getInstance().showForm(this.owner);
		}
		else if (command == CommandRegistry.getInstance().getHelpCommand()) {
			CatalogEditScreen.refreshSummary(this.owner);
		}
	}
}
