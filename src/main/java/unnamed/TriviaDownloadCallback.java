/*
 * Callback for a trivia download that pops the loading layer and acts on the parsed reply. An
 * unparsable reply returns to the inbox with an error popup, error code 11 or a Category both lead
 * on to reportSpamRequestFor, and any other error just shows the inbox.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import javax.microedition.lcdui.Display;


final class TriviaDownloadCallback extends ResponseHandler3 {
   private final MessageInbox inbox;
   private final boolean showOnSuccess;
   private final boolean retryOnError;
   private final ChatMessage message;

   TriviaDownloadCallback(ChatMessage message, MessageInbox inbox, boolean showOnSuccess, boolean retryOnError) {
      this.message = message;
      this.inbox = inbox;
      this.showOnSuccess = showOnSuccess;
      this.retryOnError = retryOnError;
   }

   public final void onResponse(byte[] response) {
      FireCanvas.getInstance((Display)null).popLayer();
      Object parsed;
      if((parsed = PeerBoxParser.parsePacket(response)) == null) {
         Logger.log("Critical error in downloading trivia");
         // A second layer is popped on this path only.
         FireCanvas.getInstance((Display)null).popLayer();
         if(FireCanvas.getInstance(null).getCurrentPanel() != this.inbox) {
            MobilBoom.getInstance().showForm(this.inbox);
         }

         // The current panel is fetched after the possible switch to the inbox.
         ListScreen current = FireCanvas.getInstance((Display)null).getCurrentPanel();
         ResourceStrings.getInstance();
         current.showPopup(ResourceStrings.getString(88), null);
      } else if(parsed instanceof ErrorInfo) {
         Logger.log("Error message received: " + ((ErrorInfo)parsed).getMessage());
         // Code 11 substitutes a new, locked Category built from the message's item id, then
         // continues as on success.
         if(((ErrorInfo)parsed).getCode() == 11) {
            ChatMessage.assignTask(this.message, new Category(ChatMessage.itemIdOf(this.message)));
            ChatMessage.taskOf(this.message).lock(true);
            ChatMessage.reportSpamRequestFor(this.message, this.inbox, this.showOnSuccess, this.retryOnError);
         } else {
            MobilBoom.getInstance().showForm(this.inbox);
         }
      } else {
         // Any other non-null result must be a Category, or this cast throws ClassCastException.
         ChatMessage.assignTask(this.message, (Category)parsed);
         ChatMessage.reportSpamRequestFor(this.message, this.inbox, this.showOnSuccess, this.retryOnError);
      }
   }
}
