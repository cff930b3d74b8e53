/*
 * Background job that deletes a download's file, sets its state to 3, removes it from the download
 * queue and then calls saveFiles on the queue.
 */
package unnamed;

final class RemoveDownload implements Runnable {
	private final DownloadTask item;

	RemoveDownload(DownloadsTab downloadsTab, DownloadTask downloadTask) {
		item = downloadTask;
	}

	public final void run() {
		Logger.log("Current DownloadItem is :" + item);
		Logger.log("Removing download");
		item.deleteFile();
		item.setState(3);
		DownloadQueue.getInstance().removeDownload(item);
		Thread.yield();
		DownloadQueue.getInstance().saveFiles();
	}
}
