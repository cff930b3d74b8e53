/*
 * Runnable that requests the user profile over HTTP and hands the raw reply bytes to a callback.
 * It first waits until the settings hold a registration id. It then builds a query string from
 * settings, screen metrics and its constructor arguments and fetches it; on a failure the callback
 * gets a null reply.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class ProfileFetcher implements java.lang.Runnable {
	private final String vimei;
	private final ResponseHandler3 callback;
	private final java.lang.String userName;

	ProfileFetcher(final java.lang.String vimei, final java.lang.String userName, final ResponseHandler3 callback) {
		this.vimei = vimei;
		this.userName = userName;
		this.callback = callback;
	}

	public void run() {
		Logger.log("Requesting  profile");
		java.lang.String imei = null;
		// Polls every 300 ms with no limit, so the thread stays here until a registration id is
		// set; an interruption only ends one sleep early.
		while (imei == null) {
			imei = SettingsManager.getInstance().getRegistrationId();
			if (imei == null) {
				Logger.log("Waiting for imei " + imei);
				try {
					java.lang.Thread.sleep(300);
				} catch (final java.lang.Exception e) {
				}
			}
		}

		final java.lang.String lang = SettingsManager.getInstance().getLocale();

		java.lang.String userStr;
		// A null vimei becomes an empty parameter rather than the text "null" that string
		// concatenation would produce.
		if (vimei == null) {
			userStr = "";
		} else {
			userStr = vimei;
		}

		final java.lang.String server = com.dalnotia.peerbox.core.SettingsManager.serverPath;

		// Only userName is URL-encoded; the other values are appended as they are. Icon width and
		// height both use the line height, so square icons are requested.
		final java.lang.String url = "http://" + server + "/Profiles/UserProfile.ashx?"
				+ "ClientVersion=" + 110 //$NON-NLS-1$
				+ "&AppID=" + 1 //$NON-NLS-1$
				+ "&Imei=" + com.dalnotia.peerbox.core.SettingsManager.getInstance().getRegistrationId() //$NON-NLS-1$
				+ "&DeviceType=1&MCC=" + com.dalnotia.peerbox.core.SettingsManager.mobileCountryCode //$NON-NLS-1$
				+ "&vimei=" + userStr //$NON-NLS-1$
				+ "&iconW=" + com.dalnotia.peerbox.core.MobilBoom.getInstance().getLineHeight() //$NON-NLS-1$
				+ "&iconH=" + com.dalnotia.peerbox.core.MobilBoom.getInstance().getLineHeight() //$NON-NLS-1$
				+ "&User=" + NetworkUtil.urlEncode(userName) //$NON-NLS-1$
				+ "&lang=" + lang; //$NON-NLS-1$
		Logger.log("url: " + url); //$NON-NLS-1$
		try {
			callback.onResponse(NetworkUtil.fetchBytes(url));
		} catch (final java.lang.Exception e) {
			Logger.log("Exception in Http get " + e.toString()); //$NON-NLS-1$
			callback.onResponse(null);
		}
	}
}
