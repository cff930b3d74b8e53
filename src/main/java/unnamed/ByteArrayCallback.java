package unnamed;

/**
 * Passes item detail response bytes to its screen.
 */
final class ByteArrayCallback extends ResponseHandler3 {
    private final ItemDetailsScreen initScreen;

    ByteArrayCallback(ItemDetailsScreen screen) {
        super();
        initScreen = screen;
    }

    public final void onResponse(final byte[] bytearray) {
        ItemDetailsScreen.onDetailsResponse(initScreen, bytearray);

    }
}
