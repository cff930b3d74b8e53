/*
 * Handles the server reply to a message download for an inbox screen. A parsed Vector of messages
 * goes to the inbox, with the replace flag chosen by the creator. Any other packet, or a null
 * reply when notifyOnEmpty is set, closes the top layer and shows a popup, and in every case the
 * inbox is then marked for reload.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Display;

final class MessageListHandler extends ResponseHandler3 {
   private final boolean replace;
   private final boolean notifyOnEmpty;
   private final MessageInbox screen;

   MessageListHandler( MessageInbox screen, boolean replace, boolean notifyOnEmpty) {
      this.screen = screen;
      this.replace = replace;
      this.notifyOnEmpty = notifyOnEmpty;
   }

   public final void onResponse(byte[] data) {
      if (data != null) {
         // The raw bytes are logged as hex before parsing.
         Logger.log(new StringBuffer().append("Message bytes: ").append(ByteUtils.encodeHex(data)).toString());

         Object packet = PeerBoxParser.parsePacket(data);

         if (packet instanceof Vector) {
            MessageInbox.onMessagesDownloaded(this.screen, (Vector)packet, this.replace);
         } else {

            // CloseForm
            FireCanvas.getInstance((Display) null).popLayer();
            // popUp Notification - Custom message
            ListScreen current = FireCanvas.getInstance((Display) null).getCurrentPanel();
            current.showPopup(ResourceStrings.getString(88),  null);
        }
      } else {
          // A null reply resets the inbox's busy flag to false before any popup.
          MessageInbox.resetBusy(this.screen,false);
          if (this.notifyOnEmpty) {
             // CloseForm
             FireCanvas.getInstance((Display) null).popLayer();
               // popUp Notification - Custom message
              ListScreen current = FireCanvas.getInstance((Display) null).getCurrentPanel();
               current.showPopup(ResourceStrings.getString(88),  null);
           }
        }

         MessageInbox.markNeedsReload( this.screen,true);
      }
   }
