package unnamed;

final class ItemActionThread2 extends Thread {
    private final FeaturedAlbumsScreen owner;
    private final int index;

    ItemActionThread2(FeaturedAlbumsScreen outer, int index) {
        owner = outer;
        this.index = index;
    }

    public final void run() {
        FeaturedAlbumsScreen.getListener(owner).showAlbumDetails(FeaturedAlbumsScreen.getAlbums(owner)[index].getId(), 4);
    }
}
