package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Display;

final class TriviaDownloadCallback extends ResponseHandler3 {
   private final MessageInbox listener;
   private final boolean showOnSuccess;
   private final boolean retryOnError;
   private final ChatMessage screen;

   TriviaDownloadCallback(ChatMessage screen, MessageInbox listener, boolean showOnSuccess, boolean retryOnError) {
      this.screen = screen;
      this.listener = listener;
      this.showOnSuccess = showOnSuccess;
      this.retryOnError = retryOnError;
   }

   public final void onResponse(byte[] response) {
      FireCanvas.getInstance((Display)null).popLayer();
      Object parsed;
      if((parsed = PeerBoxParser.parsePacket(response)) == null) {
         Logger.log("Critical error in downloading trivia");
         FireCanvas.getInstance((Display)null).popLayer();
         if(FireCanvas.getInstance((Display)null).getCurrentPanel() != this.listener) {
            MobilBoom.getInstance().showForm((ListScreen)this.listener);
         }

         ListScreen current = FireCanvas.getInstance((Display)null).getCurrentPanel();
         ResourceStrings.getInstance();
         current.showPopup(ResourceStrings.getString(88), null);
      } else if(parsed instanceof ErrorInfo) {
         Logger.log("Error message received: " + ((ErrorInfo)parsed).getMessage());
         if(((ErrorInfo)parsed).getCode() == 11) {
            ChatMessage.assignTask(this.screen, new Category(ChatMessage.itemIdOf(this.screen)));
            ChatMessage.taskOf(this.screen).lock(true);
            ChatMessage.reportSpamRequestFor(this.screen, this.listener, this.showOnSuccess, this.retryOnError);
         } else {
            MobilBoom.getInstance().showForm((ListScreen)this.listener);
         }
      } else {
         ChatMessage.assignTask(this.screen, (Category)parsed);
         ChatMessage.reportSpamRequestFor(this.screen, this.listener, this.showOnSuccess, this.retryOnError);
      }
   }
}
