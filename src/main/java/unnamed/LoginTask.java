/*
 * Logs a user in on a worker thread: waits for a registration id, builds the login URL with nick
 * and password URL-encoded, fetches the response bytes and hands them to the callback.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class LoginTask implements Runnable {
	private final String nick;
	private final String password;
	private final ResponseHandler3 callback;

	LoginTask(final String nick, final String password, final ResponseHandler3 callback) {
		this.nick = nick;
		this.password = password;
		this.callback = callback;
	}

	public final void run() {
		byte[] responseMsg = null;
		Logger.log("login user to channels");
		String imei = null;
		// Polls every 300 ms with no time limit, so the task stays here until the settings supply
		// an id.
		while (true) {
			if ((imei = SettingsManager.getInstance().getRegistrationId()) != null) {
				break;
			}
			Logger.log(("Waiting for imei ") + imei);
			try {
				Thread.sleep(300);
			}
			catch (Exception e) {
			}
		}
		final String serverPath = SettingsManager.serverPath;
		final String urlStr = ("http://") + serverPath + "/profiles/UserLogin.ashx?" + "ClientVersion=" + 110 + "&AppID=" + 1 + "&Imei=" + SettingsManager.getInstance().getRegistrationId() + "&DeviceType=" +
			1 + "&MCC=" + SettingsManager.mobileCountryCode + "&Nick=" + NetworkUtil.urlEncode((nick)) + "&pass=" + NetworkUtil.urlEncode((this.password));
		// the password is masked in the log
		Logger.log(("url: ") + urlStr.substring(0, urlStr.indexOf("&pass=")) + "&pass=***");
		try {
			responseMsg = NetworkUtil.fetchBytes(urlStr);
			// An exception thrown by the callback itself also lands in the catch, which then calls
			// the callback a second time with null.
			this.callback.onResponse(responseMsg);
		}
		catch (final Exception e) {
			// On any failure the callback still gets one call, with null, so it must handle a
			// missing response.
			Logger.log(("Exception in Http get ") + e.toString());
			this.callback.onResponse(null);
			return;
		}
	}
}
