package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Asks whether a file may be downloaded; content type 1 is video, 2 image.
 */
final class ItemLoader implements Runnable {
    private final int contentType;
    private final String fileName;
    private final ResponseHandler3 callback;

    ItemLoader(int contentType, String fileName, ResponseHandler3 handler) {
        this.contentType = contentType;
        this.fileName = fileName;
        this.callback = handler;
    }

    public final void run() {
        Logger.log("Checking content");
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

        String url = new StringBuffer()
                .append("http://")
                .append(SettingsManager.serverPath)
                .append("/Catalog/CheckContent.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&Filename=").append(NetworkUtil.encodeField(this.fileName))
                .append("&ContentType=").append(this.contentType)
                .toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        try {
            byte[] bytes = NetworkUtil.fetchBytes(url);
            this.callback.onResponse(bytes);
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in Http get ")
                    .append(e.toString()).toString());
            this.callback.onResponse(null);
        }
    }
}
