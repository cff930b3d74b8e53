package unnamed;

final class ItemActionThread extends Thread {

    private final FeaturedAlbumsScreen2 owner;
    private final int index;
    private final boolean original;

    ItemActionThread(FeaturedAlbumsScreen2 outer, int index, boolean flag) {
        owner = outer;
        this.index = index;
        original = flag;
    }

    public final void run() {
        AlbumNavigator navigator = FeaturedAlbumsScreen2.getNavigator(owner);
        navigator.open(FeaturedAlbumsScreen2.getAlbums(owner)[index].getType(),
                3, original);
    }
}
