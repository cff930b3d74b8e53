package unnamed;

final class RawBytesCallback extends ResponseHandler3 {
    private final SimilarSongsForm owner;

    RawBytesCallback(SimilarSongsForm form) {
        owner = form;
    }

    public final void onResponse(byte[] data) {
        // Passes the bytes on unparsed; a failed download arrives here as null.
        SimilarSongsForm.onSimilarSongsReceived(owner, data);
    }
}
