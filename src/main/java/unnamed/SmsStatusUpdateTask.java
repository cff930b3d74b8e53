package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class SmsStatusUpdateTask implements Runnable {
    private final String smsFlag;
    private final ResponseHandler3 callback;

    SmsStatusUpdateTask(String smsFlag, ResponseHandler3 callback) {
        this.smsFlag = smsFlag;
        this.callback = callback;
    }

    public final void run() {
        Logger.log("Updating status of SMS permissions");
        String imei = null;
        // Waits in 300 ms steps for a registration id; without one the update never sends.
        while (imei == null && (imei = SettingsManager.getInstance().getRegistrationId()) == null) {
            Logger.log("Waiting for imei " + imei);
            try {
                Thread.sleep(300);
            } catch (Exception ignored) {
            }
        }

        String serverAddress = SettingsManager.serverPath;
        String deviceId = SettingsManager.getInstance().getDeviceId();
        String url = "http://" + serverAddress + "/Main/UpdateSettings.ashx?" +
                "ClientVersion=" + 110 + "&AppID=" + 1 + "&Imei=" + SettingsManager.getInstance().getRegistrationId() +
                "&DeviceType=1&MCC=" + SettingsManager.mobileCountryCode + "&SMSNotification=" + smsFlag;

        // The device id is appended only when it is present and non-empty.
        if (deviceId != null && !deviceId.equals("")) {
            url += "&vimei=" + deviceId;
        }

        Logger.log("url: " + url);

        try {
            byte[] response = NetworkUtil.fetchBytes(url);
            // Callback gets the raw response, or null on any exception.
            callback.onResponse(response);
        } catch (Exception e) {
            Logger.log("Exception in Http get " + e.toString());
            callback.onResponse(null);
        }
    }
}
