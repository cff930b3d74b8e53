/*
 * Passes response bytes to the static details handler on ItemDetailsScreen, together with the
 * screen the callback was built for.
 */
package unnamed;

final class ByteArrayCallback extends ResponseHandler3 {
    private final ItemDetailsScreen screen;

    ByteArrayCallback(ItemDetailsScreen screen) {
        super();
        this.screen = screen;
    }

    public final void onResponse(final byte[] data) {
        ItemDetailsScreen.onDetailsResponse(screen, data);

    }
}
