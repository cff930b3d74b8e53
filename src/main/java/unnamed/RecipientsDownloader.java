/*
 * Runnable that fetches the contacts list for a given video IMEI and passes the raw reply bytes to
 * the callback. It first polls every 300 ms until the settings report a registration id. It then
 * builds a GetContacts request for the first 50 contacts with 34 by 34 icons and fetches it. Any
 * exception is logged and reported as a null response.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class RecipientsDownloader implements Runnable {
    private final String vimei;
    private final ResponseHandler3 callback;

    RecipientsDownloader(final String vimei, final ResponseHandler3 callback) {
        this.vimei = vimei;
        this.callback = callback;
    }

    public void run() {
        byte[] arr = null;
        String imei = null;

        Logger.log("Downloading list of recipients");

        // Blocks this thread with no time limit until an id appears; an interrupt during sleep is
        // swallowed and polling continues.
        while (imei == null) {
            imei = SettingsManager.getInstance().getRegistrationId();
            if (imei != null) {
                break;
            }
            Logger.log("Waiting for imei " + imei);
            try {
                Thread.sleep(300L);
            } catch (Exception exc) {
                // ignore
            }
        }

        final String serverPath = SettingsManager.serverPath;

        final String lang = SettingsManager.getInstance().getLocale();
        final String url = "http://" + serverPath + "/profiles/GetContacts.ashx?"
                + "ClientVersion=" + 110 + "&AppID="
                + 1 + "&Imei=" + SettingsManager.getInstance().getRegistrationId()
                + "&DeviceType=1" + "&MCC=" + SettingsManager.mobileCountryCode
                + "&vimei=" + vimei + "&lang=" + lang + "&start=0&count=50&IconW=34&IconH=34";
        Logger.log("url: " + url);

        // If onResponse throws after receiving data, the catch calls it again with null, so the
        // callback can see two calls for one download.
        try {
            arr = NetworkUtil.fetchBytes(url);
            callback.onResponse(arr);
        } catch (Exception exc) {
            Logger.log("Exception in Http get " + exc.toString());
            callback.onResponse(null);
        }
    }
}
