/*
 * Response handler that passes the raw bytes of an SMS update reply to the settings screen it was
 * built for.
 */
package unnamed;

final class BytesHandler extends ResponseHandler3 {
    private final SettingsScreen screen;

    BytesHandler(SettingsScreen screen) {
        this.screen = screen;
    }

    public final void onResponse(byte[] result) {
        SettingsScreen.handleSmsUpdateResponse(screen, result);
    }
}
