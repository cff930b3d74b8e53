package unnamed;

import javax.microedition.lcdui.Command;

final class NoOpCommandListener implements CommandHandler {
   NoOpCommandListener( SmsRecommendForm form) {
   }

   public final void handleCommand(Command command, ListItem2 item) {
   }
}
