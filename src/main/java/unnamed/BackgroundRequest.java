package unnamed;

/**
 * Fetches the catalog entry for the label on its own thread and opens the result in the screen's
 * navigator.
 */
final class BackgroundRequest extends Thread {
    private final String label;
    private final CatalogRootScreen screen;

    BackgroundRequest(CatalogRootScreen screen, String label) {
        super();
        this.screen = screen;
        this.label = label;
    }

    public final void run() {
        CatalogRootScreen.getNavigator(screen).showTrackList(
                CatalogRootScreen.getCatalog(screen).findPrimaryItem(label),
                CatalogRootScreen.getCatalog(screen));
    }
}
