package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

/**
 * After login, this opens the user's own profile menu. If login is aborted, it shows the default
 * tab instead.
 */
final class LoginResultListener implements StringCallback {
    private final MainMenu owner;

    LoginResultListener(MainMenu menu) {
        this.owner = menu;
    }

    public final void accept(String result) {
        if (result != null) {
            StoreController.getInstance().showItemMenu(MainMenu.getTabManager(owner).getTab(0),
                    RmsStore.getInstance().loadNick());
        } else {
            MobilBoom.showDefaultTab();
        }
    }
}
