/*
 * Runnable that requests the country list over HTTP and hands the raw response bytes to a
 * ResponseHandler3. It blocks until a registration id exists, builds the query from settings, and
 * reports any failure as a null response.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class CountryListFetcher implements Runnable
{

    CountryListFetcher(ResponseHandler3 handler)
    {
        callback = handler;
    }

    public final void run() {
		Logger.log("Requesting list of countries");
		String imei = null;
		// Polls every 300 ms with no limit, so run never returns while getRegistrationId stays
		// null; exceptions from sleep are ignored.
		while (imei == null)
			if ((imei = SettingsManager
					.getInstance().getRegistrationId()) == null) {
				Logger.log("Waiting for imei for retriving coutntries list");
				try {
					Thread.sleep(300L);
				} catch (Exception exception) {
				}
			}

		String lang = SettingsManager.getInstance()
				.getLocale();
		String server = SettingsManager.serverPath;
		String link = (new StringBuffer())
				.append("http://")
				.append(server)
				.append("/Main/getCountries.ashx?")
				.append("AppID=")
				.append(1)
				.append("&ClientVersion=")
				.append(110)
				.append("&Imei=")
				.append(SettingsManager.getInstance()
						.getRegistrationId())
				.append("&DeviceType=1&MCC=")
				.append(SettingsManager.mobileCountryCode)
				.append("&Lang=").append(lang).toString();
		Logger.log((new StringBuffer()).append("url: ").append(link)
				.toString());
		try {
			byte buf[] = NetworkUtil.fetchBytes(link);
			callback.onResponse(buf);
		} catch (Exception httpexception) {
			Logger.log((new StringBuffer())
					.append("Exception in Http get ")
					.append(httpexception.toString()).toString());
			// This catch also covers exceptions thrown by the callback itself, so a callback that
			// throws on the data is called a second time with null.
			callback.onResponse(null);
		}
	}

    private final ResponseHandler3 callback;
}
