/*
 * Sends one HTTP GET that invites friends at the given phone numbers, on whichever thread runs
 * this Runnable. The query carries the client version, the registration id, the device type, the
 * app id, the URL-encoded numbers and the country code from SettingsManager.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class InviteFriendTask implements Runnable {

    private final String numbers;

    InviteFriendTask(String numbers) {
        this.numbers = numbers;
    }

    public final void run() {
        HttpConnection connection = null;
        String url = "http://" + SettingsManager.serverPath
                + "/Messaging/InviteFriendMultiple.ashx?ClientVersion="
                + 110 + "&Imei="
                + SettingsManager.getInstance().getRegistrationId()
                + "&DeviceType=1&AppID=" + 1
                + "&mobilenumbers=" + NetworkUtil.urlEncode(numbers) + "&MCC="
                + SettingsManager.mobileCountryCode;
        Logger.log("Invite Friend url : " + url);
        try {

            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("GET");

            // A non-200 status is turned into an exception, so both kinds of failure end in the
            // same catch, which only logs. Nothing is reported back to the caller.
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                Logger.log("Invitation by http successeded");
            } else {
                Logger.log("Error during calling to InvideFriend handler");
                throw new Exception("Initialization eror");
            }

        } catch (Exception e) {
            Logger.log(e.toString());
        }

        // The connection is closed after either outcome; an error while closing is ignored.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }
}
