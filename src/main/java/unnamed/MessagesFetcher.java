/*
 * Background task that waits for a registration id, then builds a message-list URL that asks for
 * five messages. It fetches the URL and gives the bytes to its handler, or null if anything
 * throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class MessagesFetcher implements Runnable {
	private final ResponseHandler3 handler;

	MessagesFetcher(ResponseHandler3 handler) {
		this.handler = handler;
	}

	public final void run() {
		Logger.log("Retriving messages from the server");

		String imei = null;
		// Checks again every 300 ms, with no limit, until the settings hold a registration id; the
		// URL then reads the id from settings again.
		while (imei == null
				&& (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
			Logger.log(new StringBuffer().append("Waiting for imei ").append(
					imei).toString());
			try {
				Thread.sleep(300);
			} catch (Exception ignored) {
			}
		}

		String localCountry = SettingsManager.getInstance().getLocale();
		String url = new StringBuffer()
				.append("http://" + SettingsManager.serverPath
						+ "/Messaging/GetMessages.ashx?ClientVersion=")
				.append(110).append("&DeviceType=1&AppID=").append(1).append(
						"&Imei=").append(
						SettingsManager.getInstance().getRegistrationId())
				.append("&mcc=").append(SettingsManager.mobileCountryCode).append(
						"&Lang=").append(localCountry).append("&Count=5")
				.toString();

		// The vimei parameter is added only when the settings hold a device id.
		if (SettingsManager.getInstance().getDeviceId() != null)
			url = new StringBuffer().append(url).append("&vimei=").append(
					SettingsManager.getInstance().getDeviceId()).toString();

		Logger.log(new StringBuffer().append("url: ").append(url).toString());
		try {
			byte response[] = NetworkUtil.fetchBytes(url);

			handler.onResponse(response);

		} catch (Exception e) {
			Logger.log(new StringBuffer().append(
					"Exception in getMessages download ").append(
					e.toString()).toString());
			// A null response tells the handler that the download failed.
			handler.onResponse(null);
		}
	}
}
