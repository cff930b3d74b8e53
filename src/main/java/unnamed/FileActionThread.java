package unnamed;

final class FileActionThread extends Thread {
	private final int index;
	private final FeaturedSectionScreen owner;

	FileActionThread(FeaturedSectionScreen featuredSectionScreen, int index2) {
		owner = featuredSectionScreen;
		index = index2;
	}

	public final void run() {
		FeaturedSectionScreen.getListener(owner).showPlaylist(FeaturedSectionScreen.getAlbums(owner)[index], 9);
	}
}
