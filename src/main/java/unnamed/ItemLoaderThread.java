package unnamed;

/**
 * Opens the album at the given index through the owner's listener, off the UI thread.
 */
final class ItemLoaderThread extends Thread {
    private final FeaturedSectionScreen owner;
    private final int i;

    ItemLoaderThread(FeaturedSectionScreen argOwner, int index) {
        this.owner = argOwner;
        this.i = index;

    }

    public void run() {
        FeaturedSectionScreen.getListener(owner).showPlaylist(
                FeaturedSectionScreen.getAlbums(owner)[i],
                FeaturedSectionScreen.getListType(owner));

    }
}
