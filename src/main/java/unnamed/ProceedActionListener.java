/*
 * Command handler that calls MessageComposer.cancelSend with true for its screen, then pops the
 * top layer from the shared canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ProceedActionListener implements ActionHandler {

    private final MessageComposer page;

    ProceedActionListener(MessageComposer screen) {
        page = screen;
    }

    public final void onCommand(Command command, ListItem2 item) {
        MessageComposer.cancelSend(page, true);
        FireCanvas.getInstance(null).popLayer();
    }
}
