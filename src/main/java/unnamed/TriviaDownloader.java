/*
 * Runnable that downloads one trivia question by id and hands the raw reply bytes to the callback.
 * It polls the settings every 300 ms until a registration id exists, then builds a TriviaQuestion
 * request carrying that id and the trivia id. It fetches the request and passes the bytes on; any
 * exception is logged and answered with a null response.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class TriviaDownloader implements Runnable {
    private final long triviaId;
    private final ResponseHandler3 callback;

    TriviaDownloader(final long triviaId, final ResponseHandler3 callback) {
        this.triviaId = triviaId;
        this.callback = callback;
    }

    public void run() {
        byte[] arr = null;
        String imei = null;

        Logger.log("Downloading trivia question");

        // Blocks this thread with no time limit until an id appears; an interrupt during sleep is
        // swallowed and polling goes on.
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
        // The client version (110), app ID (1) and device type (1) are fixed. The MCC parameter
        // carries mobileCountryCode, and Lang carries the locale.
        final String url = "http://" + serverPath + "/Messaging/TriviaQuestion.ashx?" + "ClientVersion="
                + 110 + "&AppID="
                + 1 + "&Imei="
                + SettingsManager.getInstance().getRegistrationId()
                + "&DeviceType=1"
                + "&MCC=" + SettingsManager.mobileCountryCode
                + "&Lang=" + lang + "&TriviaID=" + triviaId;
        Logger.log("url: " + url);

        // If onResponse itself throws after receiving data, the catch calls it again with null, so
        // the callback can be invoked twice for one download.
        try {
            arr = NetworkUtil.fetchBytes(url);
            callback.onResponse(arr);
        } catch (Exception exc) {
            Logger.log("Exception in Http get " + exc.toString());
            callback.onResponse(null);
        }
    }
}
