/*
 * Runs one file upload in the background, passing the item's subtitle and extra data to the
 * controller's uploader, along with the controller's title, id, artist, position, main screen and
 * auto-upload flag.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Display;


final class FileUploadTask implements Runnable {
    private final UploadController controller;
    private final MenuItem item;

    FileUploadTask(UploadController controller, MenuItem item) {
        this.controller = controller;
        this.item = item;
    }

    public final void run() {
        try {
            UploadController.getFileUploader(controller).upload(this.item.subtitle, this.item.extra, UploadController.getTitle(controller), UploadController.getImei(controller), UploadController.getArtist(controller), UploadController.getPosition(controller), UploadController.getMainScreenOf(controller), UploadController.isAutoUpload(controller));
        } catch (CodedException ex) {
            Logger.log("Exception is detected in file upload : " + ex.toString());
            // Coded failures are logged; codes 0 and 2 also show a popup with their own message on
            // the current panel, and any other code is only logged.
            if (ex.getCode() == 0) {
                ListScreen screen = FireCanvas.getInstance((Display) null).getCurrentPanel();
                ResourceStrings.getInstance();
                screen.showPopup(ResourceStrings.getString(268), null);
            } else if (ex.getCode() == 2) {
                ListScreen screen = FireCanvas.getInstance((Display) null).getCurrentPanel();
                ResourceStrings.getInstance();
                screen.showPopup(ResourceStrings.getString(150), null);
            }
        }

    }
}
