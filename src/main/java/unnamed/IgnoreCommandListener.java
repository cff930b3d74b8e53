package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Soft-key listener of the launcher's wait popup; the popup cannot be cancelled.
 */
final class IgnoreCommandListener implements ActionHandler {

    IgnoreCommandListener(MediaLauncher launcher) {
    }

    public final void onCommand(Command c, ListItem2 view) {
    }
}
