package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Requests the list of interests in the current language.
 */
final class InterestsLoader implements Runnable {
    private final ResponseHandler3 callback;

    InterestsLoader(ResponseHandler3 handler) {
        this.callback = handler;
    }

    public final void run() {
        Logger.log("Requesting list of interests");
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
                .append("/Main/getInterests.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&Lang=").append(SettingsManager.getInstance().getLocale())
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
