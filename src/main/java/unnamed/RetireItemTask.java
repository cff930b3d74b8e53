package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Removes an item from the user's favorites.
 */
final class RetireItemTask implements Runnable {
    private final long itemId;
    private final ResponseHandler3 callback;

    RetireItemTask(long id, ResponseHandler3 handler) {
        this.itemId = id;
        this.callback = handler;
    }

    public final void run() {
        Logger.log("removing video from favorites");
        String imei = null;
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

        String url = new StringBuffer()
                .append("http://")
                .append(SettingsManager.serverPath)
                .append("/upload/FavoritesRemove.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&ItemID=").append(this.itemId)
                .append("&vimei=").append(SettingsManager.getInstance().getDeviceId())
                .toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        try {
            byte[] bytes = NetworkUtil.fetchBytes(url);
            this.callback.onResponse(bytes);
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in Http get ")
                    .append(e.toString()).toString());
            this.callback.onResponse(null);
        }
    }
}
