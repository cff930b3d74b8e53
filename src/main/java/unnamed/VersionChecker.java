/*
 * Asks the update service whether a newer client exists once a registration id is known, and
 * reports the outcome to the MobilBoom callback. A 40-second Timeout with a ResetAction is armed
 * before connecting and cancelled once a response code arrives. A 200 reply hands its body text to
 * onUpgradeChecked; other codes give onUpgradeFailed(0), and security or I/O errors give
 * onUpgradeFailed(2).
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class VersionChecker implements Runnable {
	private final MobilBoom callback;

	VersionChecker(MobilBoom callback) {
		this.callback = callback;
	}

	public final void run() {
		Logger.log("Starting new version availability check");
		String devImei = null;

		// Polls every 300 ms with no time limit until registration supplies an id.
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

		StringBuffer queryBuffer = new StringBuffer();
		// Phone model comes from the microedition.platform property; version 110, AppID 1 and
		// AffiliateID 112 are fixed.
		queryBuffer.append("http://").append("start.updates.example").append("/Main/GetUpgradeURL.ashx?ClientVersion=").append(110).append("&Imei=").append(devImei).append("&DeviceType=1&AppID=").append(1).append("&PhoneModel=").append(System.getProperty("microedition.platform")).append("&FileSystemSupport=1&Permissions=").append(SettingsManager.defaultMode).append("&AffiliateID=").append(112);
		String queryUrl = queryBuffer.toString();
		Logger.log("url: " + queryUrl);
		Timeout timeout = new Timeout();

		timeout.setListener(new ResetAction(this));
		try {
			timeout.schedule(40000L);
			HttpConnection connection = null;
			connection = (HttpConnection)Connector.open(queryUrl);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == 200) {

				timeout.cancel();
				// Reads up to the reported content length; the bytes become a String in the
				// platform default charset, and a null read hands null to the callback.
				byte[] data = NetworkUtil.readPacket(connection.openInputStream(), (int)connection.getLength(), true);
				String response = null;
				if (data != null) {
					response = new String(data);
				}

				Logger.log("<201>");

				this.callback.onUpgradeChecked(response);
				return;
			}
			Logger.log("Invalid responce code : " + connection.getResponseCode());
			timeout.cancel();
			this.callback.onUpgradeFailed(0);
		} catch (SecurityException e) {
			Logger.log(e.toString());
			this.callback.onUpgradeFailed(2);
			return;
		} catch (IOException e) {
			Logger.log(e.toString());
			this.callback.onUpgradeFailed(2);
			return;
		} catch (Exception e) {
			Logger.log("Exception in Http get " + e.toString());
			return;
		}
	}

	/**
	 * Exposes the callback to code that holds only the checker.
	 */
	static MobilBoom getCallback(VersionChecker checker) {
		return checker.callback;
	}
}
