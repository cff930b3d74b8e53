/*
 * Fills a waiting profile from a server response: the top layer is popped, the packet is parsed,
 * and the first parsed item is copied into the profile unless its details were already loaded.
 * Parse failures and error packets are only logged, after which the threads waiting on the lock
 * are woken.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class ProfileResponseHandler extends ResponseHandler3 {
    private final CatalogItem profile;
    private final Object lock;

    ProfileResponseHandler(CatalogItem profile, Object lock) {
        this.profile = profile;
        this.lock = lock;
    }

    public final void onResponse(byte[] data) {
        FireCanvas.getInstance((Display) null).popLayer();
        if (CatalogItem.isDetailsLoaded(this.profile)) {
            return;
        }
        Object parsed;
        if ((parsed = PeerBoxParser.parsePacket(data)) == null) {
            Logger.log("Critital error in requesting profile");
        } else if (parsed instanceof ErrorInfo) {
            ErrorInfo err = (ErrorInfo) parsed;
            Logger.log("Error message: " + err.getMessage() + " Code: " + err.getCode());
        } else {
            ItemList list = (ItemList) parsed;
            CatalogItem loaded = (CatalogItem) list.items[0];
            CatalogItem.copyFrom(this.profile, loaded);
        }

        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
