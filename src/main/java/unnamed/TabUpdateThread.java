/*
 * Thread that asks the section screen's listener to show the second track list for the screen's
 * section, passing tabIndex + 1 (tab 0 gives 1) and the constant 17, so the caller does not wait
 * for it.
 */
package unnamed;

final class TabUpdateThread extends Thread {
	private final int tabIndex;
	private final SectionScreen owner;

	TabUpdateThread(final SectionScreen owner, final int tabIndex) {
		super();
		this.owner = owner;
		this.tabIndex = tabIndex;
	}

	public void run() {
		SectionScreen.getListener(owner).showSecondTrackListByAlbum(
		    SectionScreen.getSection(owner),
		    tabIndex + 1,
		    17
		);
	}
}
