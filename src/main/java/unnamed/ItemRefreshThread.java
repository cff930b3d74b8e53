/*
 * Thread that asks the owning featured screen's listener to show the album at the stored index,
 * passing 8.
 */
package unnamed;

final class ItemRefreshThread extends Thread {
	private final int index;
	private final FeaturedSectionScreen owner;

	ItemRefreshThread(FeaturedSectionScreen featuredSectionScreen, int index) {
		owner = featuredSectionScreen;
		this.index = index;
	}

	public final void run() {
		FeaturedSectionScreen.getListener(owner).showPlaylist(FeaturedSectionScreen.getAlbums(owner)[index], 8);
	}
}
