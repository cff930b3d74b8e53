/*
 * Waits on the store controller's lock for an initialization notification. It then starts an
 * upload controller for the given screen or, if uploading is already done, shows that screen. A
 * notify sent before this wait begins is not remembered, so the thread would keep waiting.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

final class CategoryWaitTask implements Runnable {
    private final ListScreen screen;
    private final boolean autoStart;
    private final StoreController loader;

    CategoryWaitTask(StoreController loader, ListScreen screen, boolean autoStart) {
        this.loader = loader;
        this.screen = screen;
        this.autoStart = autoStart;
    }

    public final void run() {
        synchronized (StoreController.getLock(this.loader)) {
            try {
                // wait needs the monitor held, which the enclosing synchronized block provides.
                StoreController.getLock(this.loader).wait();
                Logger.log("Initialization notification received");
            } catch (InterruptedException e) {
                Logger.log("Interrupted exception received in wait for categories list");
                // On interrupt neither the upload starts nor the screen is shown.
                return;
            }
        }

        if (!StoreController.isUploadDone(this.loader)) {
            StoreController.setUploadTask(this.loader, new UploadController(this.screen));
            StoreController.getUploadTask(this.loader).start(this.autoStart);
            return;
        }
        MobilBoom.getInstance().showForm(this.screen);
    }
}
