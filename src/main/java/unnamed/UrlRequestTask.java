/*
 * Waits for a registration id, then builds a full URL from the server path, the given relative
 * path and fixed client parameters, fetches the bytes and hands them to the handler, or null if
 * the fetch fails.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class UrlRequestTask implements Runnable {
	private final String path;
	private final ResponseHandler3 handler;

	UrlRequestTask(String path, ResponseHandler3 handler) {
		this.path = path;
		this.handler = handler;
	}

	public final void run() {
		Logger.log("Running handler by URL");
		String devImei = null;

		// Polls every 300 ms with no limit, so the thread blocks until an id is available.
		while (devImei == null) {
			devImei = SettingsManager.getInstance().getRegistrationId();
			if (devImei == null) {
				Logger.log("Waiting for imei " + devImei);

				try {
					Thread.sleep(300L);
				} catch (Exception ignored) {
				}
			}
		}

		StringBuffer urlBuilder = new StringBuffer();
		String serverPath = SettingsManager.serverPath;
		this.path.endsWith("?");
		urlBuilder.append("http://").append(serverPath).append("/").append(this.path);
		urlBuilder.append("&ClientVersion=").append(110).append("&AppID=").append(1).append("&Imei=").append(SettingsManager.getInstance().getRegistrationId()).append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode).append("&MNC=").append(SettingsManager.mobileNetworkCode);
		String queryUrl = urlBuilder.toString();
		Logger.log("url: " + queryUrl);

		try {
			this.handler.onResponse(NetworkUtil.fetchBytes(queryUrl));
		} catch (Exception e) {
			Logger.log("Exception in Http get " + e.toString());
			// Handlers get null on any failure and must accept it.
			this.handler.onResponse(null);
		}

	}
}
