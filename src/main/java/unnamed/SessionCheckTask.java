package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

/**
 * Opens the music catalog (grid tile 6) once the login has finished.
 */
final class SessionCheckTask implements Runnable {
    private final MenuGrid grid;

    SessionCheckTask(MenuGrid grid) {
        this.grid = grid;
    }

    public final void run() {
        if (MenuGrid.awaitLogin(grid)) {
            MobilBoom.getInstance().getRegistry().showFirstCategory();
        }
    }
}
