/*
 * Thread that, when run, asks the featured screen's listener to show the playlist for the album at
 * the stored index, passing the screen's list type.
 */
package unnamed;

final class ItemLoaderThread extends Thread {
    private final FeaturedSectionScreen owner;
    private final int index;

    ItemLoaderThread(FeaturedSectionScreen owner, int index) {
        this.owner = owner;
        this.index = index;

    }

    public void run() {
        FeaturedSectionScreen.getListener(owner).showPlaylist(
                FeaturedSectionScreen.getAlbums(owner)[index],
                FeaturedSectionScreen.getListType(owner));

    }
}
