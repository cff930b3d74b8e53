/*
 * Sends a support request from a background runnable. It waits, polling every 300 ms, until a
 * registration id exists, then builds a RequestSupport URL from fixed client fields, the
 * URL-encoded phone, email and comment and, when present, the device id. The fetched bytes, or
 * null after any exception, go to the callback.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class SupportRequest implements Runnable {
    private final String phone;
    private final String email;
    private final String comment;
    private final ResponseHandler3 callback;
    
    SupportRequest(final String phone, final String email, final String comment, final ResponseHandler3 callback) {
        this.phone = phone;
        this.email = email;
        this.comment = comment;
        this.callback = callback;
    }

    public void run() {
        Logger.log("Submitting the support request");
        String imei = null;
        // The wait has no limit, so run holds its thread until an id appears; an interrupted sleep
        // simply retries.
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
        String mainUrl = "http://" + host + "/Messaging/RequestSupport.ashx?";
        mainUrl += "ClientVersion=" + 110;
        mainUrl += "&AppID=" + 1;
        mainUrl += "&Imei=" + SettingsManager.getInstance().getRegistrationId();
        mainUrl += "&DeviceType=1";
        mainUrl += "&MCC=" + SettingsManager.mobileCountryCode;
        mainUrl += "&phone=" + NetworkUtil.urlEncode(phone);
        mainUrl += "&email=" + NetworkUtil.urlEncode(email);
        mainUrl += "&comment=" + NetworkUtil.urlEncode(comment);
        if (SettingsManager.getInstance().getDeviceId() != null) {
            mainUrl += "&vimei=" + SettingsManager.getInstance().getDeviceId();
        }
        Logger.log("url: " + mainUrl);
        try {
            // Any exception in the fetch, or thrown by the callback itself, leads to a callback
            // call with null.
            final byte[] response = NetworkUtil.fetchBytes(mainUrl);
            callback.onResponse(response);
        } catch (Exception e) {
            Logger.log("Exception in Http get " + e.toString());
            callback.onResponse(null);
        }
    }

    
}
