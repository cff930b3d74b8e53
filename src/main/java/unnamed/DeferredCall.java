package unnamed;

/**
 * Runnable wrapper so a scan of all media locations can be run later with a fixed flag.
 */
final class DeferredCall implements Runnable {
    private final boolean value;
    private final MediaBrowser owner;

    DeferredCall(MediaBrowser browser, boolean tmpValue) {
        owner = browser;
        value = tmpValue;
    }

    @Override
    public final void run() {
        MediaBrowser.scanAll(owner, value);
    }
}
