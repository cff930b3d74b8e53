/*
 * Thread that asks the catalog root screen's navigator to show new releases.
 */
package unnamed;

final class PlaybackThread extends Thread {

	private final CatalogRootScreen screen;

	PlaybackThread(CatalogRootScreen catalogRootScreen) {
		this.screen = catalogRootScreen;
	}

	public void run() {
		CatalogRootScreen.getNavigator(screen).showNewReleases();
	}
}
