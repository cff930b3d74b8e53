/*
 * Background job that reports a recommendation of an item to a list of recipient phones. It polls
 * every 300 ms until a registration id exists, then opens a GET connection to the messaging
 * endpoint with the URL-encoded recipients, content type 7 and the item's id. Failures are only
 * logged and nothing is reported back to the caller.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class RecommendTask implements Runnable {

    private final String recipients;
    private final ListItem3 item;

    RecommendTask(String recipients, ListItem3 item) {
        this.recipients = recipients;
        this.item = item;
    }

    public final void run() {
        Logger.log("Recommending a channel to friend");
        String imei = null;
        // The wait has no limit while the id stays null.
        while (imei == null) {
            imei = SettingsManager.getInstance().getRegistrationId();
            if (imei == null) {
                Logger.log("Waiting for imei " + imei);
                try {
                    Thread.sleep(300);
                } catch (Exception ex) {
                }
            }
        }
        String path = SettingsManager.serverPath;
        String url = "http://" + path + "/Messaging/RecommendFileMultiple" +
                ".ashx?" +
                "ClientVersion=" +
                110 +
                "&AppID=" + 1 +
                "&DeviceType=1" + "&Imei=" + imei + "&RecepientPhones=" +
                NetworkUtil.urlEncode(recipients) + "&ContentType=7" +
                "&ItemID=" + item.getId();
        Logger.log("url: " + url);
        try {
            NetworkUtil.openConnection(url, false);
        } catch (Exception ex) {
            Logger.log(
                    "Exception in reporting SMS sending " +
                            ex.toString());
        }
    }
}
