/*
 * Handles confirmation by setting ContentLoader's vote-cancelled flag, then popping the top
 * FireCanvas layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ConfirmCommand implements ActionHandler {
   public final void onCommand(Command command, ListItem2 item) {
      ContentLoader.markVoteCancelled(true);
      FireCanvas.getInstance((Display)null).popLayer();
   }
}
