package unnamed;

/**
 * Finds the catalog section for the label on its own thread and passes it and the catalog to the
 * navigator's search results.
 */
final class SongLookupThread extends Thread {
   private final String label;
   private final CatalogRootScreen controller;

   SongLookupThread(CatalogRootScreen controller, String label) {
      this.controller = controller;
      this.label = label;
   }

   public final void run() {
      CatalogRootScreen.getNavigator(this.controller).showSearchResults(CatalogRootScreen.getCatalog(this.controller).findPrimaryItem(this.label), CatalogRootScreen.getCatalog(this.controller));
   }
}
