package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Reports to the server that a file was recommended to the given recipients.
 */
final class FileRecommender implements Runnable {
    private final String recipients;
    private final int contentType;
    private final ListItem item;

    FileRecommender(String recipients, int contentType, ListItem item) {
        this.recipients = recipients;
        this.contentType = contentType;
        this.item = item;
    }

    public final void run() {
        Logger.log("Recommending a file to friend");
        String imei = null;
        while (imei == null) {
            imei = SettingsManager.getInstance().getRegistrationId();
            if (imei == null) {
                Logger.log(new StringBuffer().append("Waiting for imei ").append(imei).toString());
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            }
        }

        StringBuffer link = new StringBuffer()
                .append("http://")
                .append(SettingsManager.serverPath)
                .append("/Messaging/RecommendFileMultiple.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&RecepientPhones=").append(NetworkUtil.urlEncode(this.recipients))
                .append("&ContentType=").append(this.contentType);
        // An ed2k file has no catalog id, so it is named by file name, hash and size.
        if (this.item.getCount() == 0) {
            MediaItemInfo file = (MediaItemInfo) this.item;
            link.append("&Filename=").append(NetworkUtil.encodeField(file.getDescription()))
                    .append("&Hash=").append(file.getHash())
                    .append("&Size=").append(file.getSize());
        } else if (this.item instanceof CatalogItem2) {
            link.append("&ItemID=").append(((CatalogItem2) this.item).getId());
        }
        String url = link.toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        try {
            NetworkUtil.openConnection(url, false);
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in recommending file ")
                    .append(e.toString()).toString());
        }
    }
}
