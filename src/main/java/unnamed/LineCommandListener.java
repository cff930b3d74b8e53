/*
 * Listener that, on any command, logs it and tells the shared message queue to select its current
 * entry; the menu passed in is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class LineCommandListener implements ActionHandler {
    LineCommandListener(MainMenu menu) {
    }

    public final void onCommand(Command command, ListItem2 item) {
        Logger.log("Running line command received");
        MessageQueue.getInstance().selectCurrent();
    }
}
