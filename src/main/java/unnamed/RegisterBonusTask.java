/*
 * Registers a bonus for one item and content type on a worker thread. run waits in 300 ms steps
 * until the settings hold a registration id. It then builds a GET URL with the server path, the
 * id, country and network codes, the item id and the content type, fetches it and passes the bytes
 * to the callback. An exception from the fetch is logged and the callback gets null.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class RegisterBonusTask implements Runnable {
    private final long itemId;
    private final int contentType;
    private final ResponseHandler3 callback;

    RegisterBonusTask(long id, int type, ResponseHandler3 handler) {
        this.itemId = id;
        this.contentType = type;
        this.callback = handler;
    }

    public final void run() {
        String imei;
        String url;

        Logger.log("Registering bonus");

        // Poll until the device IMEI becomes available
        imei = null;
        // The URL reads the registration id again after this loop ends.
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

        url = new StringBuffer()
                .append("http://")
                .append(SettingsManager.serverPath)
                .append("/Purchase/RegisterBonus.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(SettingsManager.getInstance().getRegistrationId())
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&ItemID=").append(this.itemId)
                .append("&MNC=").append(SettingsManager.mobileNetworkCode)
                .append("&ContentType=")
                .append(this.contentType)
                .toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        try {
            byte[] bytes = NetworkUtil.fetchBytes(url);
            this.callback.onResponse(bytes);

        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in Http get ")
                    .append(e.toString()).toString());

            // null tells the handler the registration request failed.
            this.callback.onResponse(null);
        }

    }
}
