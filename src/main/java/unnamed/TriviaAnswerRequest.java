/*
 * Sends a trivia answer to the TriviaAnswer endpoint from a background runnable, after polling
 * every 300 ms for a registration id. The trivia id and answer go into the URL beside the fixed
 * client fields, and the callback gets the response bytes or null on any exception.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class TriviaAnswerRequest implements Runnable {
    private final long triviaId;
    private final int answer;
    private final ResponseHandler3 callback;
    
    TriviaAnswerRequest(final long triviaId, final int answer, final ResponseHandler3 callback) {
        this.triviaId = triviaId;
        this.answer = answer;
        this.callback = callback;
    }

    public void run() {
        Logger.log("Sending answer for trivia question");
        String imei = null;
        // The wait has no timeout; an interrupted sleep just retries.
        while (imei == null) {
            imei = SettingsManager.getInstance().getRegistrationId();
            if (imei == null) {
                Logger.log("Waiting for imei " + imei);
                try {
                    Thread.sleep(300);
                } catch (final Exception e) {
                    // sleep
                }
            }
        }
        final String host = SettingsManager.serverPath;
        String mainUrl = "http://" + host + "/Messaging/TriviaAnswer.ashx?";
        mainUrl += "ClientVersion=" + 110;
        mainUrl += "&AppID=" + 1;
        mainUrl += "&Imei=" + SettingsManager.getInstance().getRegistrationId();
        mainUrl += "&DeviceType=1";
        mainUrl += "&MCC=" + SettingsManager.mobileCountryCode;
        // Both values are numbers, so they need no URL encoding.
        mainUrl += "&TriviaID=" + triviaId;
        mainUrl += "&Answer=" + answer;
        Logger.log("url: " + mainUrl);
        try {
            final byte[] response = NetworkUtil.fetchBytes(mainUrl);
            callback.onResponse(response);
        } catch (Exception e) {
            Logger.log("Exception in Http get " + e.toString());
            callback.onResponse(null);
        }
    }

    
}
