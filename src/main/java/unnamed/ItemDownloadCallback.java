package unnamed;

final class ItemDownloadCallback extends ResponseHandler3 {
	private final DownloadTask item;

	ItemDownloadCallback(DownloadTask downloadItem) {
		item = downloadItem;
	}

	public final void onResponse(byte[] response) {
		DownloadTask.onLinkReceived(item, response);
	}
}
