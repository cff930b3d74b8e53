/*
 * Runnable that, when run, calls MediaBrowser.scanAll with the browser and the force flag captured
 * when it was built.
 */
package unnamed;

final class DeferredCall implements Runnable {
    private final boolean force;
    private final MediaBrowser owner;

    DeferredCall(MediaBrowser browser, boolean force) {
        owner = browser;
        this.force = force;
    }

    @Override
    public final void run() {
        MediaBrowser.scanAll(owner, force);
    }
}
