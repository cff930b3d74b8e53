package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class PreviewDownloadTask implements Runnable {
    private final long songId;
    private final ResponseHandler3 callback;

    PreviewDownloadTask(long songId, ResponseHandler3 callback) {
        this.songId = songId;
        this.callback = callback;
    }

    public final void run() {
        Logger.log("Checking for offensive and copyright");
        String imei = null;
        // Busy-waits in 300 ms steps until a registration id exists; with no id this thread never
        // ends.
        while (imei == null && (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
            Logger.log("Waiting for imei " + imei);
            try {
                Thread.sleep(300);
            } catch (Exception ignored) {
            }
        }

        String serverAddress = SettingsManager.serverPath;
        // The Imei parameter reads the id again rather than using the value already fetched by the
        // loop.
        String url = "http://" + serverAddress + "/Catalog/DownloadPreview.ashx?ClientVersion=" + 110 +
                "&DeviceType=1&AppID=" + 1 + "&Imei=" + SettingsManager.getInstance().getRegistrationId() +
                "&mcc=" + SettingsManager.mobileCountryCode + "&SongID=" + songId + "&Size=50";

        Logger.log("url: " + url);

        try {
            byte[] response = NetworkUtil.fetchBytes(url);
            // Network failures reach the callback as null, so the callback always runs exactly
            // once.
            callback.onResponse(response);
        } catch (Exception e) {
            Logger.log("Exception in preview download " + e.toString());
            callback.onResponse(null);
        }
    }
}
