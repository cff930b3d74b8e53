/*
 * Background job that fetches one song's catalog details. After waiting for a registration id, it
 * builds a GET URL with that id, the song id, the country code and fixed icon size parameters. It
 * fetches the URL and passes the reply bytes to the callback, or null on failure.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class SongDetailsRequester implements Runnable {
   private final long songId;
   private final ResponseHandler3 callback;

   SongDetailsRequester(long songId,  ResponseHandler3 callback) {
      this.songId = songId;
      this.callback = callback;
   }

   public final void run() {
      Logger.log("Requesting song from catalog");
      String imei = null;

      // Checks every 300 ms and never gives up, so the running thread blocks until an id exists.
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

      String url = new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Catalog/GetSongDetails.ashx?ClientVersion=").append(110).append("&AppID=").append(1).append("&Imei=").append(SettingsManager.getInstance().getRegistrationId()).append("&DeviceType=1&SongID=").append(this.songId).append("&MCC=").append(SettingsManager.mobileCountryCode).append("&RootVer=2").append("&iconw=35&iconh=35").toString();
      Logger.log(new StringBuffer().append("url: ").append(url).toString());

      // If the callback itself throws, it is called once more with null.
      try {
         this.callback.onResponse(NetworkUtil.fetchBytes(url));
      } catch (Exception e) {
         Logger.log(new StringBuffer().append("Exception in Http get ").append(e.toString()).toString());
         this.callback.onResponse(null);
      }

   }
}
