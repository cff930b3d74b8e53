package unnamed;

/**
 * Runnable that sends the download's initial request with its file size; the queue argument is not
 * kept.
 */
final class DeferredCallTask implements Runnable {
    private final DownloadTask download;

    DeferredCallTask(DownloadQueue queue, DownloadTask download) {
        this.download = download;
    }

    public final void run() {
        download.sendInitialRequest(download.getFileSize());
    }
}
