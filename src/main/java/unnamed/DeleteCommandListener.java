/*
 * Closes the topmost layer on every command. Only the registry's upload command also cancels the
 * controller's current uploader, if there is one, and returns to the controller's previous screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class DeleteCommandListener implements ActionHandler {
   private final UploadController owner;

   DeleteCommandListener( UploadController owner) {
      this.owner = owner;
   }

   public final void onCommand(Command command, ListItem2 item) {
      FireCanvas.getInstance((Display) null).popLayer();
      if (command == CommandRegistry.getInstance().getUploadCommand()) {
         // The uploader may be absent, so it is checked before cancel is called.
         if (UploadController.getFileUploader(this.owner) != null) {
            UploadController.getFileUploader(this.owner).cancel();
         }

         MobilBoom.getInstance().showForm(UploadController.getPreviousScreen(this.owner));
      }

   }
}
