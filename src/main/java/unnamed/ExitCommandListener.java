/*
 * On any command, sets the cancelled flag on the owning FavoriteRemover before closing the topmost
 * canvas layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ExitCommandListener implements ActionHandler {
   private final FavoriteRemover owner;

   ExitCommandListener( FavoriteRemover owner) {
      this.owner = owner;
   }

   public final void onCommand(Command command, ListItem2 item) {
      FavoriteRemover.markCancelled(this.owner, true);
      FireCanvas.getInstance((Display) null).popLayer();
   }
}
