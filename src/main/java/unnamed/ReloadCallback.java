package unnamed;

/**
 * Passes reload response bytes to the details screen.
 */
final class ReloadCallback extends ResponseHandler3 {
    private final ItemDetailsScreen initScreen;

    ReloadCallback(ItemDetailsScreen screen) {
        super();
        initScreen = screen;
    }

    public final void onResponse(final byte[] at) {
        ItemDetailsScreen.onReloadResponse(initScreen, at);

    }
}
