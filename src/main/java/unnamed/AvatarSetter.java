/*
 * Runs on a worker thread to ask the server to set the avatar for a vimei to the given item ID. It
 * then hands the raw reply bytes to the response handler, or null if the request throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class AvatarSetter implements Runnable {
	private final String vimei;
	private final long itemId;
	private final ResponseHandler3 callback;

	AvatarSetter(String mobileId, long selectedId, ResponseHandler3 responseListener) {
		vimei = mobileId;
		itemId = selectedId;
		callback = responseListener;
	}

	public final void run() {
		Logger.log("Setting new avatar");
		String regId = null;
		// Blocks this thread, polling every 300 ms, until a registration ID is available for the
		// Imei parameter.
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
		String url = "http://" + domain + "/Profiles/SetAvatar.ashx?"
		+ "ClientVersion=" + 110
		+ "&AppID=" + 1
		+ "&Imei=" + SettingsManager.getInstance().getRegistrationId()
		+ "&DeviceType=1&MCC=" + SettingsManager.mobileCountryCode
		+ "&vimei=" + vimei
		+ "&ItemID=" + itemId;
		Logger.log("url: " + url);
		try {
			byte[] reply = NetworkUtil.fetchBytes(url);
			callback.onResponse(reply);
		} catch (Exception ex) {
			Logger.log("Exception in Http get " + ex.toString());
			// Null tells the handler that the request failed, so the handler gets one callback on
			// either path.
			callback.onResponse(null);
		} 
	}
}
