package unnamed;

final class ChunkReceiver extends ResponseHandler3 {
	private final DownloadTask target;

	ChunkReceiver(final DownloadTask tuna) {
		this.target = tuna;
	}

	@Override
	public final void onResponse(final byte[] respData) {
		DownloadTask.onLinkReceived(this.target, respData);
	}
}
