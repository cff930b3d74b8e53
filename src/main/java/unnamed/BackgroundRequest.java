package unnamed;

/**
 * Fetches the catalog entry for the key on its own thread and opens the result in the screen's
 * navigator.
 */
final class BackgroundRequest extends Thread {
    private final String key;
    private final CatalogRootScreen screen;

    BackgroundRequest(CatalogRootScreen screen, String key) {
        super();
        this.screen = screen;
        this.key = key;
    }

    public final void run() {
        CatalogRootScreen.getNavigator(screen).showTrackList(
                CatalogRootScreen.getCatalog(screen).findPrimaryItem(key),
                CatalogRootScreen.getCatalog(screen));
    }
}
