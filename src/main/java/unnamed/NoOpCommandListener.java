/*
 * Ignores every command; the form passed to the constructor is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class NoOpCommandListener implements ActionHandler {
   NoOpCommandListener( SmsRecommendForm form) {
   }

   public final void onCommand(Command command, ListItem2 item) {
   }
}
