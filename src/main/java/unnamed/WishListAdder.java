/*
 * Background job that sends a song's title and artist to the server's wish list endpoint. It waits
 * for a registration id and builds a GET URL with the encoded fields and empty values for the
 * rest. It opens the connection without reading a reply, and failures are only logged.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class WishListAdder implements Runnable {
   private final Song song;

   WishListAdder(Song song) {
      this.song = song;
   }

   public final void run() {
      Logger.log("Adding song to wish list");
      String imei = null;

      // Polls every 300 ms without limit, blocking this thread until the id is set.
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

      String url = new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Messaging/AddToWishList.ashx?ClientVersion=").append(110).append("&Imei=").append(imei).append("&DeviceType=1&AppID=").append(1).append("&Title=").append(NetworkUtil.encodeField(this.song.getSongName())).append("&Artist=").append(NetworkUtil.encodeField(this.song.getArtistName())).append("&Album=&Year=&Genre=&Style=&mcc=").append(SettingsManager.mobileCountryCode).toString();
      Logger.log(new StringBuffer().append("url: ").append(url).toString());

      try {
         NetworkUtil.openConnection(url, false);
      } catch (Exception e) {
         Logger.log(new StringBuffer().append("Exception in Http get ").append(e.toString()).toString());
      }

   }
}
