/*
 * Thread that asks the album screen's listener to show its track, reading the album list, data and
 * index from the screen when it runs.
 */
package unnamed;

final class DownloadThread extends Thread {

	private final ItemInfo2 info;
	private final AlbumListScreen screen;

	DownloadThread(AlbumListScreen screen, ItemInfo2 info) {
		this.screen = screen;
		this.info = info;
	}

	public void run() {
		AlbumListScreen.getScreenListener(screen).showTrack(
				AlbumListScreen.getAlbumList(screen), info,
				AlbumListScreen.getListData(screen),
				AlbumListScreen.getListIndex(screen));
	}
}
