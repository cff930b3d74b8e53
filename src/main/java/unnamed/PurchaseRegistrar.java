/*
 * Background job that registers a purchase with the server. It waits until a registration id
 * exists, then builds a GET URL with that id, the country and network codes, the item id, content
 * type, map id and URL-encoded price. It fetches the URL and gives the reply bytes to the
 * callback, or null if the request fails.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class PurchaseRegistrar implements Runnable {
   private final int contentType;
   private final long itemId;
   private final String price;
   private final int mapId;
   private final ResponseHandler3 callback;

   PurchaseRegistrar(long itemId, int contentType, int mapId,  String price,  ResponseHandler3 callback) {
      this.itemId = itemId;
      this.contentType = contentType;
      this.mapId = mapId;
      this.price = price;
      this.callback = callback;
   }

   public final void run() {
      Logger.log("Registering purchase");
      String imei = null;

      // Retries every 300 ms with no limit, so the thread blocks until an id is available.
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

      String url = new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Purchase/RegisterPurchase.ashx?").append("ClientVersion=").append(110).append("&AppID=").append(1).append("&Imei=").append(SettingsManager.getInstance().getRegistrationId()).append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode).append("&MNC=").append(SettingsManager.mobileNetworkCode).append("&ItemId=").append(this.itemId).append("&ContentType=").append(this.contentType).append("&MapId=").append(this.mapId).append("&Price=").append(NetworkUtil.urlEncode(this.price)).toString();
      Logger.log(new StringBuffer().append("url: ").append(url).toString());

      // An exception from the fetch or from the callback itself leads to a second callback call
      // with null.
      try {
         this.callback.onResponse(NetworkUtil.fetchBytes(url));
      } catch (Exception e) {
         Logger.log(new StringBuffer().append("Exception in Http get ").append(e.toString()).toString());
         this.callback.onResponse((byte[])null);
      }

   }
}
