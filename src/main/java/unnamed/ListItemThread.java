/*
 * Opens album details on its own thread. It takes the id of the owner's album at the given index
 * and passes the stored forceRefresh flag along.
 */
package unnamed;

final class ListItemThread extends Thread {
   private final boolean forceRefresh;
   private final int index;
   private final FeaturedAlbumsScreen3 owner;

   ListItemThread( FeaturedAlbumsScreen3 owner, int index, boolean forceRefresh) {
      this.owner = owner;
      this.index = index;
      this.forceRefresh = forceRefresh;
   }

   public final void run() {
      ScreenController controller = FeaturedAlbumsScreen3.getListener(this.owner);
      controller.showAlbumDetails(FeaturedAlbumsScreen3.getAlbums(this.owner)[this.index].getId(), 2, this.forceRefresh);
   }
}
