package unnamed;

/**
 * Loads the url through the controller's loader and gives the result to its fetcher on a separate
 * thread.
 */
final class FetchThread3 extends Thread {
    private final String url;
    private final CatalogRootScreen owner;

    FetchThread3(CatalogRootScreen container, String urlString) {
        owner = container;
        url = urlString;
    }

    @Override
    public final void run() {
        CatalogRootScreen.getNavigator(owner).showSecondTrackList(CatalogRootScreen.getCatalog(owner).findPrimaryItem(url), CatalogRootScreen.getCatalog(owner));
    }
}
