package unnamed;

final class PacketHandler extends ResponseHandler3 {
    private final SearchManager owner;

    PacketHandler(SearchManager manager) {
        super();
        this.owner = manager;
    }

    /**
     * Results arriving after the search was aborted are dropped.
     */
    public final void onResponse(byte[] data) {
        if(!SearchManager.isAborted(this.owner)) {
            SearchManager.handleVideoResult(this.owner, PeerBoxParser.parsePacket(data));
        }
    }
}
