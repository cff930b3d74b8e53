package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class P2PReporter implements Runnable {
    private final Song song;
    private final String filename;
    private final String hash;
    private final String proxyIp;
    private final String proxyName;

    P2PReporter(Song song, String filename, String hash, String proxyIp, String proxyName) {
        super();
        this.song = song;
        this.filename = filename;
        this.hash = hash;
        this.proxyIp = proxyIp;
        this.proxyName = proxyName;
    }

    /**
     * Waits for the registration id in 300 ms steps before sending the report.
     */
    public final void run() {
        Logger.log("Reporting identified p2p song ");
        String imei = null;

        while(true) {
            if((imei != null) || ((imei = SettingsManager.getInstance().getRegistrationId()) != null)) {
                break;
            }

            Logger.log(new StringBuffer().append("Waiting for imei ").append(imei).toString());

            try {
                Thread.sleep(300);
            }
            catch(Exception ignored) {
            }
        }

        // With a song, its fields fill the query: Confidence comes from the song index and genre
        // from the price string. Without one, the song fields are sent empty with Confidence 0.
        String url = this.song != null ? new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Logging/LogIdentifyP2P.ashx?ClientVersion=").append(110).append("&AppID=").append(1).append("&DeviceType=1&Imei=").append(imei).append("&Confidence=").append(this.song.getSongIndex()).append("&Filename=").append(NetworkUtil.encodeField(this.filename)).append("&Hash=").append(NetworkUtil.encodeField(this.hash)).append("&ResponseTime=0&Success=1&songName=").append(NetworkUtil.encodeField(this.song.getSongName())).append("&artistName=").append(NetworkUtil.encodeField(this.song.getArtistName())).append("&genre=").append(NetworkUtil.encodeField(this.song.getPriceStr())).append("&Album=").append(NetworkUtil.encodeField(this.song.getAlbumName())).append("&TrackNo=&Year=").append(this.song.getYear()).append("&ProxyIP=").append(NetworkUtil.encodeField(this.proxyIp)).append("&ProxyName=").append(NetworkUtil.encodeField(this.proxyName)).append("&MCC=").append(SettingsManager.mobileCountryCode).toString() : new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Logging/LogIdentifyP2P.ashx?ClientVersion=").append(110).append("&AppID=").append(1).append("&DeviceType=1&Imei=").append(imei).append("&Confidence=0&Filename=").append(NetworkUtil.encodeField(this.filename)).append("&Hash=").append(NetworkUtil.encodeField(this.hash)).append("&ResponseTime=0&Success=1&songName=&genre=&Album=&TrackNo=&Year=&ProxyIP=").append(NetworkUtil.encodeField(this.proxyIp)).append("&ProxyName=").append(NetworkUtil.encodeField(this.proxyName)).append("&MCC=").append(SettingsManager.mobileCountryCode).toString();
        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        // Errors are logged only.
        try {
            NetworkUtil.openConnection(url, false);
        }
        catch(Exception e) {
            Logger.log(new StringBuffer().append("Exception in reporting ed2k download ").append(e.toString()).toString());
        }
    }
}
