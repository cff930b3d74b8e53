package unnamed;

/**
 * Finds the catalog section for the label on its own thread and opens it in the navigator as the
 * second track list.
 */
final class FetchThread3 extends Thread {
    private final String label;
    private final CatalogRootScreen owner;

    FetchThread3(CatalogRootScreen container, String label) {
        owner = container;
        this.label = label;
    }

    @Override
    public final void run() {
        CatalogRootScreen.getNavigator(owner).showSecondTrackList(CatalogRootScreen.getCatalog(owner).findPrimaryItem(label), CatalogRootScreen.getCatalog(owner));
    }
}
