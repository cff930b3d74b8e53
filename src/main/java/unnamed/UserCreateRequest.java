/*
 * Asks the UserCreate endpoint to create an account with the given nickname and password, after
 * waiting in 300 ms steps for a registration id. Both values are URL-encoded, and the callback
 * gets the response bytes, or null if anything throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class UserCreateRequest implements Runnable {
    private final String nick;
    private final String password;
    private final ResponseHandler3 callback;

    UserCreateRequest(final String nick, final String password, final ResponseHandler3 callback) {
        this.nick = nick;
        this.password = password;
        this.callback = callback;
    }

   
    public void run() {
        Logger.log("Create user account");
        String imei = null;
        // The wait has no timeout, so the thread stays here until an id is set.
        while (imei == null) {
            imei = SettingsManager.getInstance().getRegistrationId();
            if (imei == null) {
                Logger.log("Waiting for imei " + imei);
                try {
                    Thread.sleep(300);
                } catch (final Exception ex) {
                    // not an issue
                }
            }
        }
        final String host = SettingsManager.serverPath;
        String mainUrl = "http://" + host + "/Profiles/UserCreate.ashx?";
        mainUrl += "ClientVersion=" + 110;
        mainUrl += "&AppID=" + 1;
        mainUrl += "&Imei=" + SettingsManager.getInstance().getRegistrationId();
        mainUrl += "&DeviceType=1";
        mainUrl += "&MCC=" + SettingsManager.mobileCountryCode;
        mainUrl += "&Nick=" + NetworkUtil.urlEncode(nick);
        // The logged copy is taken before the password is appended, so the log shows *** in its
        // place.
        final String loggedUrl = mainUrl + "&pass=***";
        mainUrl += "&pass=" + NetworkUtil.urlEncode(password);
        Logger.log("url: " + loggedUrl);
        try {
            final byte[] response = NetworkUtil.fetchBytes(mainUrl);
            callback.onResponse(response);
        } catch (Exception e) {
            Logger.log("Exception in Http get " + e.toString());
            callback.onResponse(null);
        }
    }

}
