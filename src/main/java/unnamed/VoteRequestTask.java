package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Votes for a user's profile.
 */
final class VoteRequestTask implements Runnable {
    private final String vimei;
    private final String user;
    private final ResponseHandler3 callback;

    VoteRequestTask(String vimei, String user, ResponseHandler3 handler) {
        this.vimei = vimei;
        this.user = user;
        this.callback = handler;
    }

    public final void run() {
        Logger.log("Voting for user");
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
                .append("/Profiles/UserVote.ashx?")
                .append("ClientVersion=").append(110)
                .append("&AppID=").append(1)
                .append("&Imei=").append(imei)
                .append("&DeviceType=1&MCC=").append(SettingsManager.mobileCountryCode)
                .append("&vimei=").append(this.vimei)
                .append("&User=").append(NetworkUtil.urlEncode(this.user))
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
