package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class ItemVoteTask implements Runnable {
    private final String itemId;
    private final String voterImei;
    private final ResponseHandler3 callback;

    ItemVoteTask(String itemId, String voterImei, ResponseHandler3 callback) {
        this.itemId = itemId;
        this.voterImei = voterImei;
        this.callback = callback;
    }

    public final void run() {
        Logger.log("Voting for item");
        String imei = null;
        // Blocks in 300 ms steps until a registration id exists; without one the vote is never
        // sent.
        while (imei == null && (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
            Logger.log("Waiting for imei " + imei);
            try {
                Thread.sleep(300);
            } catch (Exception ignored) {
            }
        }

        String serverAddress = SettingsManager.serverPath;
        String url = "http://" + serverAddress + "/upload/ItemVote.ashx?" + "ClientVersion=" + 110 +
                "&AppID=" + 1 + "&Imei=" + SettingsManager.getInstance().getRegistrationId() +
                "&DeviceType=1&MCC=" + SettingsManager.mobileCountryCode + "&ItemID=" + itemId;

        // The voter parameter is added only when a voter id was given.
        if (voterImei != null) {
            url += "&vimei=" + voterImei;
        }

        Logger.log("url: " + url);

        try {
            byte[] response = NetworkUtil.fetchBytes(url);
            // Any exception, network or callback, ends in the callback getting null.
            callback.onResponse(response);
        } catch (Exception e) {
            Logger.log("Exception in Http get " + e.toString());
            callback.onResponse(null);
        }
    }
}
