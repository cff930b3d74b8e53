/*
 * Background thread that asks the album screen's router to show details for the album at the
 * selected index, passing 3 and the various-artists flag.
 */
package unnamed;

final class FeaturedTrackThread extends Thread {
    private final int index;
    private final boolean variousArtists;
    private final FeaturedAlbumsScreen2 screen;

    FeaturedTrackThread(FeaturedAlbumsScreen2 screen, int selectedIndex, boolean variousArtists) {
        this.screen = screen;
        this.index = selectedIndex;
        this.variousArtists = variousArtists;
    }

    public final void run() {
        // The array and index are read when the thread runs, not when it is created.
        FeaturedAlbumsScreen2.getNavigator(this.screen).showAlbumDetails(
                FeaturedAlbumsScreen2.getAlbums(this.screen)[this.index].getId(), 3, this.variousArtists);
    }
}
