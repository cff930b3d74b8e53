/*
 * Passes each response byte array, together with the task it was built for, to
 * DownloadTask.onLinkReceived.
 */
package unnamed;

final class ChunkReceiver extends ResponseHandler3 {
	private final DownloadTask target;

	ChunkReceiver(final DownloadTask task) {
		this.target = task;
	}

	@Override
	public final void onResponse(final byte[] respData) {
		DownloadTask.onLinkReceived(this.target, respData);
	}
}
