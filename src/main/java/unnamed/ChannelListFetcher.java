/*
 * Background task that waits for a registration id and builds the channel-list URL from settings.
 * It fetches that URL and gives the raw bytes to its handler, or null if the fetch throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class ChannelListFetcher implements Runnable {
	private final ResponseHandler3 handler;

	ChannelListFetcher(ResponseHandler3 handler) {
		this.handler = handler;
	}

	public final void run() {
		Logger.log("Retriving channels from the server");

		String imei = null;
		// Polls every 300 ms, with no timeout, until the settings return a non-null registration
		// id.
		while (imei == null
				&& (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
			Logger.log("Waiting for imei for channels list");
			try {
				Thread.sleep(300);
			} catch (Exception ignored) {
			}
		}

		String localCountry = SettingsManager.getInstance().getLocale();
		String url = new StringBuffer()
				.append(
						"http://" + SettingsManager.serverPath
								+ "/upload/GetRoot.ashx?ClientVersion=")
				.append(110).append("&DeviceType=1&Imei=").append(
						SettingsManager.getInstance().getRegistrationId())
				.append("&Lang=").append(localCountry).append("&MCC=").append(
						SettingsManager.mobileCountryCode)
				.append("&iconw=30&iconh=30&Count=0&AppID=").append(1)
				.toString();

		Logger.log("url: " + url);

		try {
			handler.onResponse(NetworkUtil.fetchBytes(url));
		} catch (Exception e) {
			Logger.log("Exception in retriving ringtones function "
					+ e.toString());
			// A null response tells the handler that the request failed.
			handler.onResponse(null);
		}
	}

}
