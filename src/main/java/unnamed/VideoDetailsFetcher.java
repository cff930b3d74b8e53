/*
 * Runs on its own thread to fetch one item's details over HTTP. It first waits for the
 * registration id, then builds a GetItemDetails query from the host prefix and item id. The
 * response bytes are handed to the callback, or null is handed over when the fetch throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class VideoDetailsFetcher
implements Runnable
{
  private final long itemId;
  private final String hostPrefix;
  private final ResponseHandler3 callback;

  VideoDetailsFetcher ( final String hostPrefix, final long itemId, final ResponseHandler3 callback )
  {
    this.hostPrefix = hostPrefix;
    this.itemId = itemId;
    this.callback = callback;
  }
  
  public final void run()
  {
    Logger.log("Requesting video details");
    int sleepingTime=300;
    String imei = null;
    // Polls every 300 ms until a registration id exists. The loop has no limit, so the thread can
    // wait indefinitely, and interruptions during the sleep are ignored.
    while (imei == null)
    {
      imei = SettingsManager.getInstance().getRegistrationId();
      if (imei == null)
      {
        Logger.log("Waiting for imei "+imei);
        try
        {
          Thread.sleep(sleepingTime);
        }
        catch(Exception ee)
        {
          // Continue anyway
        }
      }
    }
    String serverPath = SettingsManager.serverPath;
    // The id is read again from settings rather than taken from imei. The query also fixes iconW
    // and iconH at 44.
    String url="http://"+serverPath+hostPrefix+"/GetItemDetails.ashx?"+
    "ClientVersion="+110+"&AppID="+1+
    "&Imei="+SettingsManager.getInstance().getRegistrationId()+"&DeviceType=1"+
    "&MCC="+SettingsManager.mobileCountryCode+"&iconW=44&iconH=44&ItemID="+this.itemId;
    Logger.log("url: "+url);
    try
    {
      byte[] videoDetails = NetworkUtil.fetchBytes(url);
      callback.onResponse(videoDetails);
    }
    catch (Exception e)
    {
      Logger.log("Exception in Http get "+e.toString());
      callback.onResponse(null);
    }
  }
}
