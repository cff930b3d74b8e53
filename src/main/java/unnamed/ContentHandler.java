package unnamed;

/**
 * Passes response bytes back to its ContentLoader.
 */
final class ContentHandler extends ResponseHandler3 {
    private final ContentLoader file;

    ContentHandler(ContentLoader loader) {
        file = loader;
    }

    @Override
    public final void onResponse(byte[] result) {
        ContentLoader.onPageData(file, result);
    }
}
