/*
 * Runs on its own thread and asks the owning FeaturedAlbumsScreen3's listener to show details for
 * the album at the given index, passing mode 2 and the force flag.
 */
package unnamed;

final class NetworkThread extends Thread
{
  private final int index;
  private final boolean force;
  private final FeaturedAlbumsScreen3  owner;
  NetworkThread(FeaturedAlbumsScreen3 owner, int index, boolean force)
  {
    this.owner = owner;
    this.index = index;
    this.force = force;
  }

  public final void run()
  {
	  FeaturedAlbumsScreen3.getListener(owner).showAlbumDetails(FeaturedAlbumsScreen3.getAlbums(owner)[index].getId2(), 2, force);
  }
}
