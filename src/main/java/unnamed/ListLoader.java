package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Requests the ringtone root list with icons of the given size.
 */
final class ListLoader implements Runnable {
    private final int iconSize;
    private final ResponseHandler3 callback;

    ListLoader(int iconSize, ResponseHandler3 handler) {
        this.iconSize = iconSize;
        this.callback = handler;
    }

    public final void run() {
        Logger.log("Requesting ringtone root");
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
                .append("/ringtones/GetRoot.ashx?")
                .append("ClientVersion=").append(110)
                .append("&DeviceType=1&Imei=").append(imei)
                .append("&Lang=").append(SettingsManager.getInstance().getLocale())
                .append("&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&iconW=").append(this.iconSize)
                .append("&iconH=").append(this.iconSize)
                .append("&Count=0&AppID=").append(1)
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
