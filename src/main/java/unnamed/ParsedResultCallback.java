package unnamed;

final class ParsedResultCallback extends ResponseHandler3 {
    private final SearchManager owner;

    ParsedResultCallback(SearchManager manager) {
        owner = manager;
    }

    public final void onResponse(byte[] data) {
        if (!SearchManager.isAborted(owner)) {
            // Results that arrive after the search was aborted are dropped and never handed to the
            // manager.
            SearchManager.handleVideoResult(owner, PeerBoxParser.parsePacket(data));
        }
    }
}
