/*
 * Background job that asks the server to add a friend. It waits for a registration id and builds a
 * GET URL carrying that id, the friend's id and the encoded user name. It then fetches the URL and
 * passes the reply bytes to the callback, or null when the request fails.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class FriendAdder implements Runnable {
   private final String friendImei;
   private final String userName;
   private final ResponseHandler3 callback;

   FriendAdder( String friendImei,  String userName,  ResponseHandler3 callback) {
      this.friendImei = friendImei;
      this.userName = userName;
      this.callback = callback;
   }

   public final void run() {
      Logger.log("adding new friend");
      String imei = null;

      // Polls every 300 ms until an id exists, so the thread running this blocks until then, with
      // no timeout.
      while(imei == null) {
         imei = SettingsManager.getInstance().getRegistrationId();
         if (imei != null) {
            break;
         }

         Logger.log(new StringBuffer().append("Waiting for imei ").append(imei).toString());

         try {
            Thread.sleep(300L);
         } catch (Exception e) {
         }
      }

      String url = new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Profiles/AddFriend.ashx?").append("ClientVersion=").append(110).append("&AppID=").append(1).append("&Imei=").append(SettingsManager.getInstance().getRegistrationId()).append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode).append("&vimei=").append(this.friendImei).append("&User=").append(NetworkUtil.urlEncode(this.userName)).toString();
      Logger.log(new StringBuffer().append("url: ").append(url).toString());

      // If either the fetch or the callback throws, the callback is called again with null.
      try {
         this.callback.onResponse(NetworkUtil.fetchBytes(url));
      } catch (Exception e) {
         Logger.log(new StringBuffer().append("Exception in Http get ").append(e.toString()).toString());
         this.callback.onResponse(null);
      }

   }
}
