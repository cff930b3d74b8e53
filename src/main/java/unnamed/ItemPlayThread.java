/*
 * Shows, on its own thread, the playlist for the page's featured album at the stored index.
 */
package unnamed;

final class ItemPlayThread extends Thread {
   private final int index;
   private final CatalogPage page;

   ItemPlayThread( CatalogPage page, int index) {
      this.page = page;
      this.index = index;
   }

   public final void run() {
      ScreenController controller = CatalogPage.getController(this.page);
      controller.showPlaylist(CatalogPage.getFeaturedAlbums(this.page)[this.index], 16);
   }
}
