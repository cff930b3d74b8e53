/*
 * Handles the reply to a country-list request by parsing the packet and logging a null result or a
 * server error. A good reply goes as StringPairs to AppDataCache.setCountries. In every case it
 * then sets done and wakes threads waiting on the shared lock.
 */
package unnamed;

final class CountryListCallback extends ResponseHandler3 {
   private final Object lock;
   private final AppDataCache owner;
   boolean done;


   CountryListCallback(AppDataCache owner, Object lock) {
	   this.owner = owner;
	   this.lock = lock;
   }

   public final void onResponse(byte[] responseData) {
      Object reply;
      if((reply = PeerBoxParser.parsePacket(responseData)) == null) {
         Logger.log("Critical error in country list retriving");
      } else if(reply instanceof ErrorInfo) {
         Logger.log(new StringBuffer().append("Error message is received: Message: ").append(((ErrorInfo)reply).getMessage()).append(" Code:").append(((ErrorInfo)reply).getCode()).toString());
      } else {
         AppDataCache.setCountries(owner, (StringPairs)reply);
      }

      // wake the thread waiting for the country list
      synchronized(lock){
 		done = true;
 		lock.notifyAll();
      }
   }
}
