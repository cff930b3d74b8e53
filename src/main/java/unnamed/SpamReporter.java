/*
 * Runs on a worker thread to report a message ID as spam, then gives the handler the raw reply, or
 * null if the request throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class SpamReporter implements Runnable {
	private final String messageId;
	private final ResponseHandler3 callback;

	SpamReporter(String messageId, ResponseHandler3 handler) {
		this.messageId = messageId;
		callback = handler;
	}

	public final void run() {
		Logger.log("Reporting spam");
		String regId = null;
		// Polls every 300 ms and does not build the request until a registration ID exists.
		while (regId == null) {
			regId = SettingsManager.getInstance().getRegistrationId();
			if (regId == null) {
				Logger.log("Waiting for imei " + regId);
				try {
					Thread.sleep(300L);
				} catch (Exception ex) {}
			} 
		} 
		String domain = SettingsManager.serverPath;
		String device = SettingsManager.getInstance().getDeviceId();
		String url = "http://" + domain + "/Messaging/ReportSpam.ashx?"
		+ "ClientVersion=" + 110
		+ "&AppID=" + 1
		+ "&Imei=" + SettingsManager.getInstance().getRegistrationId()
		+ "&DeviceType=1&MCC=" + SettingsManager.mobileCountryCode
		+ "&MessageID=" + messageId;
		// The vimei parameter is added only when the device ID is non-null and non-empty.
		if (device != null && (!device.equals(""))) {
			url += "&vimei=" + device;
		} 
		Logger.log("url: " + url);
		try {
			byte[] reply = NetworkUtil.fetchBytes(url);
			callback.onResponse(reply);
		} catch (Exception ex) {
			Logger.log("Exception in Http get " + ex.toString());
			// Null signals the failure to the handler, so it is still called once.
			callback.onResponse(null);
		} 
	}
}
