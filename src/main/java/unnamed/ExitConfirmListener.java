/*
 * Listener that, on any command, marks the message inbox as loaded and then removes the top layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ExitConfirmListener implements ActionHandler {
    private final MessageInbox panel;

    ExitConfirmListener(MessageInbox screen) {
        this.panel = screen;
    }

    public final void onCommand(Command command, ListItem2 item) {
        // The flag is set before the layer is popped, and the command value is not checked.
        MessageInbox.setLoaded(this.panel, true);
        FireCanvas.getInstance((Display) null).popLayer();
    }
}
