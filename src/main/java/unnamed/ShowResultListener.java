/*
 * String callback for the main menu: a non-null argument builds a FriendListScreen for this
 * device's id on the owner's tab manager and calls load; null falls back to the default tab.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

final class ShowResultListener implements StringCallback {
    private final MainMenu owner;

    ShowResultListener(MainMenu argOwner) {
        this.owner = argOwner;
    }

    public void accept(String arg) {
        if (arg != null) {
            FriendListScreen f = new FriendListScreen(SettingsManager
                    .getInstance().getDeviceId(), MainMenu.getTabManager(owner));
            f.load();
        } else {
            MobilBoom.showDefaultTab();
        }

    }
}
