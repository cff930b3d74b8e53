package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

/**
 * Opens the bonus catalog (grid tile 8) once the login has finished.
 */
final class BonusCatalogTask implements Runnable {
    private final MenuGrid grid;

    BonusCatalogTask(MenuGrid grid) {
        this.grid = grid;
    }

    public final void run() {
        if (MenuGrid.awaitLogin(grid)) {
            MobilBoom.getInstance().getRegistry().showSecondCategory();
        }
    }
}
