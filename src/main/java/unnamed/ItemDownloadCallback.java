/*
 * Response handler that passes each reply to DownloadTask.onLinkReceived, together with the
 * download it was built for.
 */
package unnamed;

final class ItemDownloadCallback extends ResponseHandler3 {
	private final DownloadTask download;

	ItemDownloadCallback(DownloadTask download) {
		this.download = download;
	}

	public final void onResponse(byte[] response) {
		DownloadTask.onLinkReceived(download, response);
	}
}
