package unnamed;

final class FeaturedTrackThread extends Thread {
    private final int index;
    private final boolean equalsVariousArtists;
    private final FeaturedAlbumsScreen2 screen;

    FeaturedTrackThread(FeaturedAlbumsScreen2 screen, int selectedIndex, boolean resultVal) {
        this.screen = screen;
        this.index = selectedIndex;
        this.equalsVariousArtists = resultVal;
    }

    public final void run() {
        FeaturedAlbumsScreen2.getNavigator(this.screen).showAlbumDetails(
                FeaturedAlbumsScreen2.getAlbums(this.screen)[this.index].getId(), 3, this.equalsVariousArtists);
    }
}
