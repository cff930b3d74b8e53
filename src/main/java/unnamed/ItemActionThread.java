/*
 * Background thread that asks the owner screen's navigator to show details for the album at index,
 * passing that album's id, the value 3 and the variousArtists flag.
 */
package unnamed;

final class ItemActionThread extends Thread {

    private final FeaturedAlbumsScreen2 owner;
    private final int index;
    private final boolean variousArtists;

    ItemActionThread(FeaturedAlbumsScreen2 outer, int index, boolean variousArtists) {
        owner = outer;
        this.index = index;
        this.variousArtists = variousArtists;
    }

    public final void run() {
        FeaturedAlbumsScreen2.getNavigator(owner).showAlbumDetails(FeaturedAlbumsScreen2.getAlbums(owner)[index].getId2(),
                3, variousArtists);
    }
}
