/*
 * Sends a remove-friend request and reports the result through a callback. run first polls every
 * 300 ms until a registration id exists, then builds a GET query from the settings and the friend
 * and user values and fetches it. On success the callback gets the fetched bytes; if the fetch or
 * the callback throws, the error is logged and the callback is called with null.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class RemoveFriendTask implements Runnable {
    private final String friendVimei;
    private final String userName;
    private final ResponseHandler3 callback;

    RemoveFriendTask(String vimei, String name, ResponseHandler3 responseHandler)
    {
        super();
        friendVimei = vimei;
        userName = name;
        callback = responseHandler;
    }

    public final void run()
    {
        Logger.log("Removing friend");
        String regId = null;
        // There is no timeout: if a registration id never appears, run never reaches the request.
        while(regId == null)
        {
            if((regId = SettingsManager.getInstance().getRegistrationId()) != null)
                break;
            Logger.log((new StringBuffer()).append("Waiting for imei ").append(regId).toString());
            try
            {
                Thread.sleep(300L);
            }
            catch(Exception exception) { }
        }
        String serverPath = SettingsManager.serverPath;
        // Only the user name is URL-encoded; the vimei and the settings values are appended as
        // they are.
        String url = ((new StringBuffer()).append("http://").append(serverPath).append("/Profiles/RemoveFriend.ashx?").append("ClientVersion=").append(110).append("&AppID=").append(1).append("&Imei=").append(SettingsManager.getInstance().getRegistrationId()).append("&DeviceType=").append(1).append("&MCC=").append(SettingsManager.mobileCountryCode).append("&vimei=").append(friendVimei).append("&User=").append(NetworkUtil.urlEncode(userName))).toString();
        Logger.log((new StringBuffer()).append("url: ").append(url).toString());
        try
        {
            byte data[] = null;
            data = NetworkUtil.fetchBytes(url);
            callback.onResponse(data);
            return;
        }
        catch(Exception e)
        {
            Logger.log((new StringBuffer()).append("Exception in Http get ").append(e.toString()).toString());
        }
        callback.onResponse(null);
        return;
    }
}
