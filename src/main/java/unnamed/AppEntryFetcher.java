/*
 * Waits for a registration id, then downloads the app entry data and passes it to the callback:
 * run polls the settings every 300 ms until the id is non-null, builds a query from that id and
 * the locale, and fetches the bytes.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class AppEntryFetcher implements Runnable {
	private final ResponseHandler3 callback;

	AppEntryFetcher(ResponseHandler3 callback) {
		this.callback = callback;
	}

	public final void run() {
		Logger.log("Requesting app entry information");
		String device = null;
		// wait until the device id is available
		while (device == null && (device = SettingsManager.getInstance().getRegistrationId()) == null) {
			Logger.log("Waiting for imei " + device);
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
		String url = "http://app.musicshare.example/110/Main/AppEntry.ashx"
			+ "?ClientVersion=110&AppID=1" + "&Imei="
			+ SettingsManager.getInstance().getRegistrationId()
			+ "&DeviceType=1&Lang="
			+ SettingsManager.getInstance().getLocale() + "&Count=0";
		
		Logger.log("url: " + url);
		try {
			NetworkUtil.markCancelled(true);
			byte[] data = NetworkUtil.fetchBytes(url);
			callback.onResponse(data);
		} catch (Exception e) {
			Logger.log("Exception in Http get " + e.toString());
			// Any exception ends with a null response, so the callback is called once either way.
			callback.onResponse(null);
		}
	}
}
