/*
 * Background job that sends a profile update to the server and hands the reply to a response
 * handler. It polls every 300 ms until a registration id is available, then builds a GET query
 * from the catalog item and country and fetches its bytes. The handler is called exactly once,
 * with the reply bytes or with null if anything throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class ProfileUpdateTask implements Runnable {

    private final CatalogItem item;
    private final String country;
    private final ResponseHandler3 handler;

    ProfileUpdateTask(CatalogItem item,
                      String country,
                      ResponseHandler3 handler) {
        this.item = item;
        this.country = country;
        this.handler = handler;
    }

    public final void run() {
        Logger.log("Requesting stats for profile");
        String imei = null;
        // The wait has no limit: the thread keeps sleeping for as long as the id stays null.
        while (imei == null) {
            imei = SettingsManager.getInstance().getRegistrationId();
            if (imei == null) {
                Logger.log("Waiting for imei " + imei);
                try {
                    Thread.sleep(300);
                } catch (Exception ex) {
                }
            }
        }
        int gender = item.getGender();

        // The last gender label index is sent as 255; with 3 labels, gender 2 becomes 255.
        if (gender == CatalogEditScreen.genderLabels.length - 1) {
            gender = 255;
        }
        String path = com.dalnotia.peerbox.core.SettingsManager.serverPath;
        // Country, city and about are URL-encoded, while name and interests are inserted as they
        // are; Imei reads the registration id again rather than using the polled value.
        String url = "http://" + path + "/Profiles/UserUpdate.ashx?" +
                "ClientVersion=" +
                110 +
                "&AppID=" + 1 +
                "&Imei=" +
                com.dalnotia.peerbox.core.SettingsManager.getInstance()
                        .getRegistrationId() +
                "&DeviceType=1&MCC=" +
                com.dalnotia.peerbox.core.SettingsManager.mobileCountryCode +
                "&vimei=" +
                item.getName() + ""
                + "&Gender=" + gender + "" + "&Age=" +
                item.getAge() +
                "&Country=" + NetworkUtil.urlEncode(country) +
                "&City=" + NetworkUtil.urlEncode(item.getCity()) +
                "&MaritalStatus=" + item.getMaritalStatus() + "&About=" +
                NetworkUtil.urlEncode(item.getAbout()) +
                "&Interests=" + item.getInterests();
        Logger.log("url: " + url);
        try {
            byte[] result = NetworkUtil.fetchBytes(url);
            handler.onResponse(result);
        } catch (Exception ex) {
            Logger.log("Exception in Http get " +
                    ex.toString());
            // On any exception the handler is still called, with null, so it can react to the
            // failure.
            handler.onResponse(null);
        }
    }

}
