package unnamed;

/**
 * Passes the response bytes for an item to ContentLoader
 */
final class DownloadResponseHandler extends ResponseHandler3 {

    private final FeedItem item;

    DownloadResponseHandler(FeedItem item) {
        this.item = item;
    }

    /**
     * Pops the top layer before passing the bytes on, so ContentLoader runs with that layer
     * already closed.
     */
    public final void onResponse(byte[] bytes) {
        FireCanvas.getInstance(null).popLayer(); // Pop the current layer
        ContentLoader.onVoteResponse(bytes, item);
    }
}
