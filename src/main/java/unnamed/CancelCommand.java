/*
 * Handles a cancel command by logging that it arrived and doing nothing else.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CancelCommand implements ActionHandler {
   CancelCommand(ScreenController controller) {
   }

   public final void onCommand(Command command, ListItem2 item) {
      Logger.log("Cancel command received ");
   }
}
