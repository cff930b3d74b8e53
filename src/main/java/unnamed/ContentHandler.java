/*
 * Passes the bytes of each response to ContentLoader's static page-data handler, together with the
 * loader this handler was built for.
 */
package unnamed;

final class ContentHandler extends ResponseHandler3 {
    private final ContentLoader loader;

    ContentHandler(ContentLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onResponse(byte[] result) {
        ContentLoader.onPageData(loader, result);
    }
}
