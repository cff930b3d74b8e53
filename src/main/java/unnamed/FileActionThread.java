package unnamed;

final class FileActionThread extends Thread {
	private final int index;
	private final FeaturedSectionScreen owner;

	FileActionThread(FeaturedSectionScreen featuredSectionScreen, int index) {
		owner = featuredSectionScreen;
		this.index = index;
	}

	public final void run() {
		// List type 17 is the bonus tab's "Top songs": an artist opens its bonus songs, whose Back
		// (navigateTo 9) returns to this artist list.
		FeaturedSectionScreen.getListener(owner).showArtistBonus(FeaturedSectionScreen.getAlbums(owner)[index].getId(), index);
	}
}
