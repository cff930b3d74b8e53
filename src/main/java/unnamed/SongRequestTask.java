/*
 * Background task that waits for a registration id, then asks the catalog for a song matching this
 * song's title and artist. It gives the bytes to its handler, or null on failure.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class SongRequestTask implements Runnable {
	private final Song song;
	private final ResponseHandler3 handler;

	SongRequestTask(Song song, ResponseHandler3 handler) {
		this.song = song;
		this.handler = handler;
	}

	public final void run() {
		Logger.log("Requesting song from catalog");

		String imei = null;
		// Waits in 300 ms steps with no timeout, and the id it finds is the one sent in the URL.
		while (imei == null
				&& (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
			Logger.log(new StringBuffer().append("Waiting for imei ").append(
					imei).toString());
			try {
				Thread.sleep(300);
			} catch (Exception ignored) {
			}
		}

		// Title and artist are passed through NetworkUtil.encodeField, while album, year, genre
		// and style are sent empty.
		String url = new StringBuffer()
				.append(
						"http://" + SettingsManager.serverPath
								+ "/Catalog/GetSongByMetaInfo.ashx?ClientVersion=")
				.append(110).append("&Imei=").append(
						imei).append("&DeviceType=1&AppID=").append(1)
				.append("&Title=").append(
						NetworkUtil.encodeField(song.getSongName()))
				.append("&Artist=").append(
						NetworkUtil.encodeField(song.getArtistName())).append(
						"&Album=&Year=&Genre=&Style=&mcc=").append(
						SettingsManager.mobileCountryCode).append(
						"&iconW=44&iconH=44").toString();

		Logger.log(new StringBuffer().append("url: ").append(url).toString());
		try {
			handler.onResponse(NetworkUtil.fetchBytes(url));
		} catch (Exception e) {
			Logger.log(new StringBuffer().append("Exception in Http get ")
					.append(e.toString()).toString());
			handler.onResponse(null);
		}
	}
}
