package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ExitCommandListener implements CommandHandler {
   private final FavoriteRemover owner;

   ExitCommandListener( FavoriteRemover owner) {
      this.owner = owner;
   }

   public final void handleCommand(Command command, ListItem2 item) {
      FavoriteRemover.markPending(this.owner, true);
      FireCanvas.getInstance((Display) null).popLayer();
   }
}
