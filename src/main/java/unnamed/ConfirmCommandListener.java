/*
 * Handles any command from its layer by flagging the owning StoreController as cancelled and then
 * closing the topmost canvas layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ConfirmCommandListener implements ActionHandler {
   private final StoreController owner;

   ConfirmCommandListener( StoreController owner) {
      this.owner = owner;
   }

   public final void onCommand(Command command, ListItem2 item) {
      StoreController.markCancelled(this.owner, true);
      FireCanvas.getInstance((Display) null).popLayer();
   }
}
