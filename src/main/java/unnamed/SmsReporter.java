package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class SmsReporter implements Runnable {
    private final String success;
    private final String phoneNumber;
    private final String purchaseId;

    SmsReporter(String success, String phoneNumber, String purchaseId) {
        super();
        this.success = success;
        this.phoneNumber = phoneNumber;
        this.purchaseId = purchaseId;
    }

    /**
     * Polls every 300 ms until a registration id exists, so this can block its thread
     * indefinitely.
     */
    public final void run() {
        Logger.log("Reporting sending SMS ");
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

        // Only the phone number is encoded; success, id and purchase id are appended as given.
        String url = new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Logging/LogSMSAttempt.ashx?ClientVersion=").append(110).append("&AppID=").append(1).append("&DeviceType=1&Imei=").append(imei).append("&Success=").append(this.success).append("&PhoneNumber=").append(NetworkUtil.encodeField(this.phoneNumber)).append("&MCC=").append(SettingsManager.mobileCountryCode).toString();
        if(this.purchaseId != null) {
            url = new StringBuffer().append(url).append("&PurchaseID=").append(this.purchaseId).toString();
        }

        Logger.log(new StringBuffer().append("url: ").append(url).toString());

        // Failures are logged and dropped; there is no retry.
        try {
            NetworkUtil.openConnection(url, false);
        }
        catch(Exception e) {
            Logger.log(new StringBuffer().append("Exception in reporting SMS sending ").append(e.toString()).toString());
        }
    }
}
