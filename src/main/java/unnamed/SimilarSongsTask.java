/*
 * Worker, run on its own thread, that asks the catalog server for songs similar to a title and
 * artist and passes the raw reply to the callback.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class SimilarSongsTask implements Runnable {
   private final Song song;
   private final ResponseHandler3 callback;

   SimilarSongsTask(Song song, ResponseHandler3 callback) {
      this.song = song;
      this.callback = callback;
   }

   public final void run() {
      Logger.log("Requesting song from catalog");

      String imei = null;
      // Polls every 300 ms with no limit until a registration id exists, so the request waits as
      // long as registration does; interrupts are swallowed.
      while(imei == null && (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
         Logger.log("Waiting for imei " + imei);

         try {
            Thread.sleep(300L);
         } catch (Exception e) {
            ;
         }
      }

      // Title and artist are percent-encoded; Album, Year, Genre and Style are sent empty.
      String url = "http://" + SettingsManager.serverPath + "/Catalog/GetSimilarSongs.ashx?ClientVersion=" + 110 + "&Imei=" + imei + "&DeviceType=" + 1 + "&" + "Title=" + NetworkUtil.encodeField(this.song.getSongName()) + "&AppID=" + 1 + "&Artist=" + NetworkUtil.encodeField(this.song.getArtistName()) + "&Album=" + "&Year=" + "&Genre=" + "&Style=" + "&mcc=" + SettingsManager.mobileCountryCode + "&iconw=" + 30 + "&iconh=" + 30;
      Logger.log("url: " + url);

      try {
         byte[] res = NetworkUtil.fetchBytes(url);
         // fetchBytes can also return null, for example when settings forbid the network, and that
         // null goes to the callback unchanged.
         this.callback.onResponse(res);
      } catch (Exception e) {
         // Failures, including a non-200 status rethrown by fetchConnection, reach the callback as
         // null.
         Logger.log("Exception in get similar songs " + e.toString());
         this.callback.onResponse(null);
      }

   }
}
