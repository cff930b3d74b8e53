/*
 * Passes response bytes to ItemDetailsScreen's static reload handler, together with the screen the
 * callback was built for.
 */
package unnamed;

final class ReloadCallback extends ResponseHandler3 {
    private final ItemDetailsScreen screen;

    ReloadCallback(ItemDetailsScreen screen) {
        super();
        this.screen = screen;
    }

    public final void onResponse(final byte[] data) {
        ItemDetailsScreen.onReloadResponse(screen, data);

    }
}
