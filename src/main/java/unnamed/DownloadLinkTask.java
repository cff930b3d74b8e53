/*
 * Requests a download link for one item at a given price on a worker thread. run waits in 300 ms
 * steps until a registration id exists. It builds a GET URL under the configured server path plus
 * the controller path prefix, with the price URL-encoded, fetches it and passes the bytes to the
 * callback. A failed fetch is logged and the callback receives null instead.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class DownloadLinkTask implements Runnable {
    private final String pathPrefix;
    private final long itemId;
    private final String price;
    private final ResponseHandler3 callback;

    DownloadLinkTask(String controllerPath, long id, String priceValue, ResponseHandler3 handler) {
        this.pathPrefix = controllerPath;
        this.itemId = id;
        this.price = priceValue;
        this.callback = handler;
    }

    public final void run() {
        String imei;
        String url;

        Logger.log("Request for download link");

        // Poll until the device IMEI becomes available
        imei = null;
        while (imei == null) {
            imei = SettingsManager.getInstance().getRegistrationId();
            if (imei == null) {
                Logger.log(new StringBuffer().append("Waiting for imei ").append(imei).toString());
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            }
        }


        // The price is the only encoded value because it is a caller-supplied string; the other
        // values are numbers or settings appended as they are.
        url = new StringBuffer()
                .append("http://")
                .append(SettingsManager.serverPath)
                .append(this.pathPrefix)
                .append("/DownloadItem.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(SettingsManager.getInstance().getRegistrationId())
                .append("&DeviceType=1&ItemID=").append(this.itemId)
                .append("&Price=").append(NetworkUtil.urlEncode(this.price))
                .append("&MCC=").append(SettingsManager.mobileCountryCode)
                .toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());
        try {
            byte[] bytes = NetworkUtil.fetchBytes(url);
            this.callback.onResponse(bytes);

        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in Http get ")
                    .append(e.toString()).toString());

            // null tells the handler the request failed.
            this.callback.onResponse(null);
        }

    }
}
