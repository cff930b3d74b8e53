/*
 * Holds two lists of catalog entries and finds an entry by its localized section label. Each
 * lookup maps one of ten labels to a fixed id and returns the first element of its list with that
 * id; the primary list is matched on item id and the secondary list on catalog id. The lists are
 * plain fields that the setters replace.
 */
package unnamed;

import java.util.Vector;

public final class ItemRegistry {
	private Vector primaryItems;
	private Vector secondaryItems;

	public final Vector getPrimaryItems() {
		return primaryItems;
	}

	public final void setPrimaryItems(Vector items) {
		primaryItems = items;
	}

	public final Vector getSecondaryItems() {
		return secondaryItems;
	}

	public final void setSecondaryItems(Vector items) {
		secondaryItems = items;
	}

	public final ItemInfo findPrimaryItem(String label) {
		// map the label to its item id
		long id = -1L;
		if (LocalizedStrings.artistsLabel.equals(label)) {
			id = 1L;
		} else if (LocalizedStrings.albumsLabel.equals(label)) {
			id = 2L;
		} else if (LocalizedStrings.genresLabel.equals(label)) {
			id = 3L;
		} else if (LocalizedStrings.playlistsLabel.equals(label)) {
			id = 4L;
		} else if (LocalizedStrings.bonusSongsLabel.equals(label)) {
			id = 5L;
		} else if (LocalizedStrings.topSongsLabel.equals(label)) {
			id = 6L;
		} else if (LocalizedStrings.featuredAlbumsLabel.equals(label)) {
			id = 51L;
		} else if (LocalizedStrings.newAlbumsLabel.equals(label)) {
			id = 52L;
		} else if (LocalizedStrings.chartsLabel.equals(label)) {
			id = 53L;
		} else if (LocalizedStrings.hotPicksLabel.equals(label)) {
			id = 54L;
		}

		// A label matching none of the ten returns null without touching the list; otherwise the
		// list must already be set, since its size is read. For example, the charts label gives id
		// 53, and the first item whose id is 53 is returned, or null if there is none.
		if (id == -1L) {
			return null;
		} else {
			for (int i = 0; i < primaryItems.size(); ++i) {
				ItemInfo item;
				if ((item = (ItemInfo) primaryItems.elementAt(i))
						.getItemId() == id) {
					return item;
				}
			}

			return null;
		}
	}

	public final EntryBatch findSecondaryItem(String label) {
		// map the label to its item id
		long id = -1L;
		if (LocalizedStrings.artistsLabel.equals(label)) {
			id = 1L;
		} else if (LocalizedStrings.albumsLabel.equals(label)) {
			id = 2L;
		} else if (LocalizedStrings.genresLabel.equals(label)) {
			id = 3L;
		} else if (LocalizedStrings.playlistsLabel.equals(label)) {
			id = 4L;
		} else if (LocalizedStrings.bonusSongsLabel.equals(label)) {
			id = 5L;
		} else if (LocalizedStrings.topSongsLabel.equals(label)) {
			id = 6L;
		} else if (LocalizedStrings.featuredAlbumsLabel.equals(label)) {
			id = 51L;
		} else if (LocalizedStrings.newAlbumsLabel.equals(label)) {
			id = 52L;
		} else if (LocalizedStrings.chartsLabel.equals(label)) {
			id = 53L;
		} else if (LocalizedStrings.hotPicksLabel.equals(label)) {
			id = 54L;
		}

		// Same mapping as findPrimaryItem, matched against the catalog ids of the secondary list.
		if (id == -1L) {
			return null;
		} else {
			for (int i = 0; i < secondaryItems.size(); ++i) {
				EntryBatch item;
				if ((item = (EntryBatch) secondaryItems.elementAt(i))
						.getCatalogId() == id) {
					return item;
				}
			}

			return null;
		}
	}
}
