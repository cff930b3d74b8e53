package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Reports that an ed2k file was added to the download queue; Ed2kReporter sends the same report
 * of a finished download to its own endpoint.
 */
class Ed2kAddReporter implements Runnable {
    private final String endpoint;
    private final int contentType;
    private final String fileName;
    private final String hash;
    private final String proxyIp;
    private final String proxyName;

    Ed2kAddReporter(int contentType, String fileName, String hash, String proxyIp, String proxyName) {
        this("LogEd2kAdd.ashx?", contentType, fileName, hash, proxyIp, proxyName);
    }

    Ed2kAddReporter(String endpoint, int contentType, String fileName, String hash, String proxyIp, String proxyName) {
        this.endpoint = endpoint;
        this.contentType = contentType;
        this.fileName = fileName;
        this.hash = hash;
        this.proxyIp = proxyIp;
        this.proxyName = proxyName;
    }

    public final void run() {
        Logger.log("Reporting ed2k " + endpoint);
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
                .append("/Logging/").append(endpoint)
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&Filename=").append(NetworkUtil.encodeField(this.fileName))
                .append("&Hash=").append(NetworkUtil.encodeField(this.hash))
                .append("&ContentType=").append(this.contentType)
                .append("&ProxyIP=").append(NetworkUtil.encodeField(this.proxyIp))
                .append("&ProxyName=").append(NetworkUtil.encodeField(this.proxyName))
                .toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        try {
            NetworkUtil.openConnection(url, false);
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in reporting ed2k ")
                    .append(e.toString()).toString());
        }
    }
}
