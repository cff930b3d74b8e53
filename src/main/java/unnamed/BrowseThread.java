/*
 * Fetches album details away from the caller's thread: run passes the listener the id of the
 * browser's item at the stored index, page 1 and the various-artists flag.
 */
package unnamed;

final class BrowseThread extends Thread {

    private final int index;
    private final boolean variousArtists;
    private final CatalogBrowser browser;

    BrowseThread(CatalogBrowser browser, int index, boolean variousArtists)
    {
        this.browser = browser;
        this.index = index;
        this.variousArtists = variousArtists;
    }

    public final void run()
    {
        CatalogBrowser.getListener(browser).showAlbumDetails(CatalogBrowser.getItems(browser)[index].getId(), 1, variousArtists);
    }
}
