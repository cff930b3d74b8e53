/*
 * Forwards response bytes for one song and list screen to DetailLoader, unless DetailLoader
 * reports the load as cancelled.
 */
package unnamed;

final class ByteResponseHandler2 extends ResponseHandler3 {
	private final Song song;
	private final ListScreen screen;

	ByteResponseHandler2(Song song, ListScreen listScreen) {
		this.song = song;
		screen = listScreen;
	}

	public final void onResponse(byte[] data) {
		if(!DetailLoader.isCancelled()) {
			DetailLoader.handleResponse(data, this.song, this.screen);
		}
	}
}
