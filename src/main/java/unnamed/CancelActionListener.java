/*
 * Command handler that marks its ImagePreview as cancelled through ImagePreview.setCancelled, then
 * pops the top layer off the shared canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CancelActionListener implements ActionHandler {

    private final ImagePreview dialog;

    CancelActionListener(ImagePreview dialog) {
        this.dialog = dialog;
    }

    public final void onCommand(Command command, ListItem2 item) {
        ImagePreview.setCancelled(dialog, true);
        FireCanvas.getInstance(null).popLayer();
    }
}
