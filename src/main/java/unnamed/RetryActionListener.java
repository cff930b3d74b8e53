/*
 * Command handler that pops the top canvas layer, marks its ImagePreview cancelled, then shows the
 * screen that ImagePreview.getPreviousScreen returns, through the platform's showForm.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class RetryActionListener implements ActionHandler {

    private final ImagePreview dialog;

    RetryActionListener(ImagePreview dialog) {
        this.dialog = dialog;
    }

    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance(null).popLayer();
        ImagePreview.setCancelled(dialog, true);
        MobilBoom.getInstance().showForm(ImagePreview.getPreviousScreen(dialog));
    }
}
