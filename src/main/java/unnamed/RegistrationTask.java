package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class RegistrationTask implements Runnable {
    private final MobilBoom boom;

    RegistrationTask(MobilBoom boom) {
        this.boom = boom;
    }

    public final void run() {
        HttpConnection conn = null;
        String imei = null;
        String platform;
        // The platform string decides which system property holds the device IMEI; a null platform
        // would throw here before the null check below.
        if ((platform = NetworkUtil.getPlatform()).toLowerCase().indexOf("sonyericsson") != -1) {
            imei = System.getProperty("com.sonyericsson.imei");
        } else {
            imei = System.getProperty("com.nokia.imei");
        }

        Logger.log("Current platform: " + platform);
        String imeiParam;

        if (imei == null) {
            imeiParam = "";
        } else {
            // Some devices prefix the value with "IMEI"; keep only what follows it
            if (imei.toLowerCase().indexOf("imei") != -1) {
                // For example "IMEI 123" becomes "123"; text before the marker is dropped too.
                imei = imei.substring(imei.toLowerCase().indexOf("imei") + 4, imei.length()).trim();
            }
            imeiParam = "&imei=" + NetworkUtil.urlEncode(imei);
        }

        if (platform == null) {
            platform = "null";
        }

        String url = "http://" + "start.example" + "/Main/RegisterCustomer.ashx?";
        url = url + "ClientVersion=" + 110 + "&DeviceType=1&AppID=" + 1 + "&PhoneModel=" +
                NetworkUtil.encodeField(platform) + "&AffiliateID=" + 112 + imeiParam;

        Logger.log("Registration url " + url);

        Timeout timeout;
        (timeout = new Timeout()).setListener(new TimeoutCallback(this));
        try {
            // The 40 s timeout is armed before connecting and stopped on every path.
            timeout.schedule(40000L);

            conn = (HttpConnection) Connector.open(url, Connector.READ);
            int responseCode = conn.getResponseCode();
            // A non-200 reply is reported as failure code 0, like other errors.
            if (responseCode != 200) {
                timeout.cancel();
                getBoom(this).onRegistrationFailed(0);
                return;
            } else {
                Logger.log("Response code: " + responseCode);
                timeout.cancel();
                byte[] data;
                if ((data = NetworkUtil.readPacket(conn.openInputStream(), (int) conn.getLength(), false)) == null) {
                    throw new Exception("Can't extract user code from the packet");
                }

                Object responseInfo;
                if ((responseInfo = PeerBoxParser.parsePacket(data)) == null) {
                    throw new Exception("Can't extract user code from the packet");
                }

                String code;
                code = responseInfo.toString();
                // The parsed reply's text is used as the user code for the registration SMS.
                getBoom(this).sendRegistrationSms(code);
                return;
            }
        } catch (SecurityException e) {
            Logger.log(e.toString());
            // A refused connection permission is reported as code 1, distinct from the general
            // code 0.
            getBoom(this).onRegistrationFailed(1);
        } catch (Exception e) {
            Logger.log(e.toString());
            getBoom(this).onRegistrationFailed(0);
        } finally {
            timeout.cancel();
            // The connection is closed on every path, including early returns.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                Logger.log("Can't close registration connection: " + e.toString());
            }
        }
    }

    static MobilBoom getBoom(RegistrationTask task) {
        return task.boom;
    }
}
