package unnamed;

final class UpdateThread extends Thread {
    private final int index;
    private final boolean variousArtists;
    private final CatalogBrowser owner;

    UpdateThread(CatalogBrowser browser, int index, boolean variousArtists) {
        super();
        owner = browser;
        this.index = index;
        this.variousArtists = variousArtists;
    }

    public final void run() {
        // The album id comes from the item at index when the thread runs, so index must still be valid
        // then; page 1 is always requested.
        CatalogBrowser.getListener(owner).showAlbumDetails(CatalogBrowser.getItems(owner)[index].getId2(), 1, this.variousArtists);
    }
}
