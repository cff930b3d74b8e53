/*
 * Command handler whose onCommand ignores every command and item.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class NoOpCommandListener2 implements ActionHandler {

    NoOpCommandListener2(final DownloadsTab argOwner) {
    }

    public void onCommand(final Command c, final ListItem2 i) {
        // ignore
    }
}
