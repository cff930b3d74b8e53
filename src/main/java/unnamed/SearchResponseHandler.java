/*
 * Reacts only to whether a search result exists: a non-null result loads the device's channel
 * items into the owner's tab manager, and null shows the default tab.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

final class SearchResponseHandler implements StringCallback {
    private final MainMenu owner;

    SearchResponseHandler(MainMenu owner) {
        this.owner = owner;
    }

    public final void accept(String result) {
        if(result != null) {
            new ChannelItemsLoader(SettingsManager.getInstance().getDeviceId(), MainMenu.getTabManager(owner)).load();
        } else {
            MobilBoom.showDefaultTab();
        }

    }
}
