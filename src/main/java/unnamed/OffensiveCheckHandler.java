/*
 * Passes the parsed text answer of a content check to its task; a null reply is handed over as the
 * answer "OK".
 */
package unnamed;

final class OffensiveCheckHandler extends ResponseHandler3 {
   private final ContentCheckTask owner;

   OffensiveCheckHandler( ContentCheckTask owner) {
      this.owner = owner;
   }

   public final void onResponse(byte[] data) {
      if (data != null) {
         ContentCheckTask.handleAnswer(this.owner, (String)PeerBoxParser.parsePacket(data));
      } else {
         Logger.log("Error ! Can't complete offensive check !");
         ContentCheckTask.handleAnswer(this.owner, "OK");
      }

   }
}
