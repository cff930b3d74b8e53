/*
 * Fetches the browse channel list on a background thread: it polls every 300 ms until a
 * registration id is available, builds a query URL from settings and the given icon size, and
 * hands the downloaded bytes to the listener, or null after a fetch exception.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class ChannelsBrowseTask implements Runnable {
	private final int iconSize;

	private final ResponseHandler3 listener;

	ChannelsBrowseTask(int iconSize, ResponseHandler3 listener) {
		this.iconSize = iconSize;
		this.listener = listener;
	}

	public final void run() {
		Logger.log("Requesting list of channels in browse");
		String imei = null;
		// The wait has no limit, so if the registration id never appears, run never reaches the
		// request.
		while (imei == null) {
			imei = SettingsManager.getInstance().getRegistrationId();
			if (imei == null) {
				Logger.log("Waiting for imei " + imei);
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			}
		}
		String lang = SettingsManager.getInstance().getLocale();
		// The same registration id is read again here, not the one the loop waited for. The MCC
		// parameter carries mobileCountryCode.
		String url = "http://" + SettingsManager.serverPath
				+ "/upload/ChannelsBrowse.ashx?" + "ClientVersion=" + 110
				+ "&AppID=" + 1 + "&Imei="
				+ SettingsManager.getInstance().getRegistrationId()
				+ "&DeviceType=" + 1 + "&MCC="
				+ SettingsManager.mobileCountryCode + "&iconW=" + iconSize
				+ "&iconH=" + iconSize + "&Lang=" + lang;
		Logger.log("url: " + url);
		try {
			byte[] data = NetworkUtil.fetchBytes(url);
			listener.onResponse(data);
		} catch (Exception e) {
			Logger.log("Exception in Http get " + e.toString());
			listener.onResponse(null);
		}
	}
}
