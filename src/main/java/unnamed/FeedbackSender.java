package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Sends the user's comment to the server.
 */
final class FeedbackSender implements Runnable {
    private final String comment;

    FeedbackSender(String comment) {
        this.comment = comment;
    }

    public final void run() {
        Logger.log("Sending feedback");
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
                .append("/Messaging/SendFeedback.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&comment=").append(NetworkUtil.urlEncode(this.comment))
                .toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        try {
            NetworkUtil.openConnection(url, false);
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in sending feedback ")
                    .append(e.toString()).toString());
        }
    }
}
