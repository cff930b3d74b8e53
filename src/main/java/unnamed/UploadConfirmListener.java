/*
 * Closes the top canvas layer first. Then, only for the upload command, it starts the upload task
 * for the stored menu item through UploadController; any other command only dismisses the layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class UploadConfirmListener implements ActionHandler {
    private final UploadController parentListener;
    private final MenuItem primaryItem;

    UploadConfirmListener(final UploadController listener, final MenuItem item)
    {
        parentListener = listener;
        primaryItem = item;
    }

    public final void onCommand(final Command command, final ListItem2 item)
    {
        FireCanvas.getInstance((Display) null).popLayer();

        if (command == CommandRegistry.getInstance().getUploadCommand()) {
            UploadController.startUploadTask(parentListener, primaryItem);
        }
    }
}
