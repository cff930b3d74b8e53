/*
 * String callback for the main menu: non-null input creates a FavoriteRemover on the owner's tab
 * manager and sends its request; null shows the default tab.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

final class ShowRecipientsListener implements StringCallback {
    private final MainMenu owner;

    ShowRecipientsListener(MainMenu argOwner) {
        this.owner = argOwner;
    }

    public void accept(String arg) {
        if (arg != null) {
            FavoriteRemover f = new FavoriteRemover(MainMenu.getTabManager(owner));
            f.sendRequest();
        } else {
            MobilBoom.showDefaultTab();
        }
    }
}
