/*
 * Listener that, on any command, marks the friend removal as cancelled and then pops the top
 * layer, so the flag is set before the layer goes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class SettingsDismissListener implements ActionHandler {
    private final FriendRemover panel;

    SettingsDismissListener(FriendRemover remover) {
        this.panel = remover;
    }

    public final void onCommand(Command command, ListItem2 item) {
        FriendRemover.markRemoveCancelled(this.panel, true);
        FireCanvas.getInstance((Display) null).popLayer();
    }
}
