/*
 * Handles the command chosen on a purchase prompt. It pops the top layer for every command; only
 * the upload command goes on to complete the pending purchase, start playback of the purchased
 * item and increment its count.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class PurchaseCommandListener implements ActionHandler {
   private final ListScreen screen;
   private final FeedItem purchase;

   PurchaseCommandListener(StoreController controller, ListScreen ls, FeedItem purchase) {
      this.screen = ls;
      this.purchase = purchase;
   }

   public final void onCommand(Command command, ListItem2 selectedItem) {
      FireCanvas.getInstance((Display)null).popLayer();
      if(command == CommandRegistry.getInstance().getUploadCommand()) {
         try {
            if(BillingManager.completePendingPurchase()) {
               ListScreen screen = this.screen;
               long id = this.purchase.getId();
               ResourceStrings.getInstance();
               // Playback and the count change happen only when completePendingPurchase returns
               // true.
               new MediaLauncher(screen, id, ResourceStrings.getString(39)).requestPlay(true);
               this.purchase.incrementCount();
            }
            return;
         } catch (ErrorCodeException e) {
            // An ErrorCodeException is only logged here, and the purchase is skipped.
            Logger.log("Online registration required. Skip purchasing.");
         }
      }
   }
}
