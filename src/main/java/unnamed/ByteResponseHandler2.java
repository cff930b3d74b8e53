package unnamed;

final class ByteResponseHandler2 extends ResponseHandler3 {
	private final Song context;
	private final ListScreen screen;

	ByteResponseHandler2(Song song, ListScreen listScreen) {
		context = song;
		screen = listScreen;
	}

	public final void onResponse(byte[] data) {
		if(!DetailLoader.isReady()) {
			DetailLoader.handleResponse(data, this.context, this.screen);
		}
	}
}
