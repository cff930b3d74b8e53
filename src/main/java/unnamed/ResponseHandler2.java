/*
 * Passes the response bytes, with the screen and catalog item this handler was built with, to
 * SocialActions.onVoteResult.
 */
package unnamed;

final class ResponseHandler2 extends ResponseHandler3 {
    private final ListScreen parentScreen;
    private final CatalogItem channel;

    ResponseHandler2(ListScreen screen, CatalogItem item) {
        parentScreen = screen;
        channel = item;
    }

    @Override
    public final void onResponse(byte[] data) {
        SocialActions.onVoteResult(data, parentScreen, channel);
    }
}
