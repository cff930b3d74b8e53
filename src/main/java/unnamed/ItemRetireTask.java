/*
 * Polls every 300 ms until a registration id exists, then sends an HTTP GET to the server's
 * retire-item handler with that id, the country code and the item id. It hands the response bytes
 * to the callback, and if the request throws an exception the callback gets null instead.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class ItemRetireTask implements Runnable {
  private final long itemId;

  private final ResponseHandler3 callback;

  ItemRetireTask(long itemId, ResponseHandler3 callback) {
    this.itemId = itemId;
    this.callback = callback;
  }

  public final void run() {
    Logger.log("Retire item");
    String imei = null;
    // There is no retry limit, so this thread keeps waiting for as long as the id stays null.
    while (imei == null
        && (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
      Logger.log(new StringBuffer().append("Waiting for imei ").append(imei)
          .toString());
      try {
        Thread.sleep(300L);
      } catch (Exception ex) {
      }
    }

    String serverHost = SettingsManager.serverPath;
    String url = new StringBuffer().append("http://").append(serverHost)
        .append("/upload/RetireItem.ashx?").append("ClientVersion=").append(
            110).append("&AppID=").append(1).append("&Imei=").append(
            SettingsManager.getInstance().getRegistrationId()).append(
            "&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
        .append("&ItemID=").append(itemId).toString();
    Logger.log(new StringBuffer().append("url: ").append(url).toString());
    try {
      byte[] responseData = NetworkUtil.fetchBytes(url);
      this.callback.onResponse(responseData);
    } catch (Exception inex) {
      Logger.log(new StringBuffer().append("Exception in Http get ").append(
          inex.toString()).toString());
      this.callback.onResponse(null);
    }
  }
}
