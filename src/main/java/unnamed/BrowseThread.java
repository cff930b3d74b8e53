package unnamed;

/**
 * Browses the item at the given index in the browser's items, on its own thread, with 1 as the
 * second argument.
 */
final class BrowseThread extends Thread {

    private final int index;
    private final boolean forceRefresh;
    private final CatalogBrowser browser;

    BrowseThread(CatalogBrowser browser1, int i, boolean flag)
    {
        browser = browser1;
        index = i;
        forceRefresh = flag;
    }

    public final void run()
    {
        CatalogBrowser.getListener(browser).showAlbumDetails(CatalogBrowser.getItems(browser)[index].getId(), 1, forceRefresh);
    }
}
