package unnamed;

import javax.microedition.lcdui.Command;

final class NotifyCommandListener implements ActionHandler {
    private final StoreController owner;

    NotifyCommandListener(StoreController owner) {
        this.owner = owner;
    }

    /**
     * Cancels the wait: marks the upload done, pops the layer and wakes the waiting task.
     */
    public final void onCommand(Command c, ListItem2 view) {
        StoreController.setUploadDone(owner, true);
        FireCanvas.getInstance(null).popLayer();
        synchronized (StoreController.getLock(owner)) {
            StoreController.getLock(owner).notifyAll();
        }
    }
}
