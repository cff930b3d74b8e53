package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Reports a finished ed2k download.
 */
final class Ed2kReporter implements Runnable {
    private final String fileName;
    private final String hash;
    private final String proxyIp;
    private final String proxyName;
    private final int contentType;

    Ed2kReporter(String fileName, String hash, String proxyIp, String proxyName, int contentType) {
        this.fileName = fileName;
        this.hash = hash;
        this.proxyIp = proxyIp;
        this.proxyName = proxyName;
        this.contentType = contentType;
    }

    public final void run() {
        Logger.log("Reporting ed2k download ");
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
                .append("/Logging/LogEd2kDownload.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.sessionCount)
                .append("&Filename=").append(NetworkUtil.encodeField(this.fileName))
                .append("&Hash=").append(NetworkUtil.encodeField(this.hash))
                .append("&ContentType=").append(this.contentType)
                .append("&Success=1")
                .append("&ProxyIP=").append(NetworkUtil.encodeField(this.proxyIp))
                .append("&ProxyName=").append(NetworkUtil.encodeField(this.proxyName))
                .toString();

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        try {
            NetworkUtil.openConnection(url, false);
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("Exception in reporting ed2k download ")
                    .append(e.toString()).toString());
        }
    }
}
