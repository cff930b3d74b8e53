package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Play-mode choice: playInPlace plays in normal mode (1), any other command full screen (0).
 */
final class ConfirmListener implements ActionHandler {
    private final MediaLauncher launcher;
    private final Command playInPlace;

    ConfirmListener(MediaLauncher launcher, Command playInPlace) {
        this.launcher = launcher;
        this.playInPlace = playInPlace;
    }

    public final void onCommand(Command c, ListItem2 view) {
        MediaLauncher.setScreenMode(launcher, c == playInPlace ? 1 : 0);
        MediaLauncher.restartPlayback(launcher);
    }
}
