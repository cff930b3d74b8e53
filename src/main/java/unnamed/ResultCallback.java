package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

final class ResultCallback implements StringCallback {
    private final MainMenu owner;

    ResultCallback(MainMenu menu) {
        super();
        this.owner = menu;
    }

    /**
     * A non-null result uploads the first tab's item without the flag; a null result falls back to
     * the default tab.
     */
    public final void accept(String result) {
        if(result != null) {
            StoreController.getInstance().upload(false, MainMenu.getTabManager(this.owner).getTab(0));
        }
        else {
            MobilBoom.showDefaultTab();
        }
    }
}
