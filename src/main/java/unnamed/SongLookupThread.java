package unnamed;

/**
 * Looks up the song id on its own thread and passes the result and the catalog to the controller's
 * result handler.
 */
final class SongLookupThread extends Thread {
   private final String songName;
   private final CatalogRootScreen controller;

   SongLookupThread(CatalogRootScreen controller, String songName) {
      this.controller = controller;
      this.songName = songName;
   }

   public final void run() {
      CatalogRootScreen.getNavigator(this.controller).showSearchResults(CatalogRootScreen.getCatalog(this.controller).findPrimaryItem(this.songName), CatalogRootScreen.getCatalog(this.controller));
   }
}
