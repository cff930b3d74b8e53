/*
 * Runs a search request off the UI thread. It waits for a registration id, builds the search URL
 * from the term, content kind, base path and device settings, then fetches it. The callback
 * receives the response bytes, or null if anything throws.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

final class SearchRequest implements Runnable
{
  private final String term;
  private final int kind;
  private final String basePath;
  private final ResponseHandler3 callback;
  SearchRequest(
  String term, int kind, String basePath, ResponseHandler3 callback)
  {
    this.term = term;
    this.kind = kind;
    this.basePath = basePath;
    this.callback = callback;
  }

  public final void run()
  {
    String encodedTerm = NetworkUtil.urlEncode(term);
    Logger.log("Request for download link");
    String imei = null;
    // Polls every 300 ms with no timeout until the registration id is available, because the id is
    // part of the URL.
    while ((imei == null) && (imei = 
      SettingsManager.getInstance().getRegistrationId()) == null)
    {
      Logger.log("Waiting for imei " + imei);
      try
      {
        Thread.sleep(300L);
      }
      catch (Exception e)
      {
      }
    }
    // Kind 5 asks for 10 results and every other kind asks for 5. SearchType is 2 for kind 10 and
    // 1 otherwise, and it is left out entirely for kind 6.
    int count = kind == 5 ? 10 : 5;
    int type = kind == 10 ? 2 : 1;
    String fullPath = SettingsManager.serverPath;
    // The icon width and height are the line height minus 9; a line height of 30 requests 21x21
    // icons.
    String url = new StringBuffer().append("http://").append(fullPath)
    .append(basePath)
    .append("/Search.ashx?ClientVersion=").append(110)
    .append("&Imei=").append(SettingsManager.getInstance().getRegistrationId())
    .append("&DeviceType=").append(1)
    .append("&AppID=").append(1)
    .append("&MCC=").append(
    SettingsManager.mobileCountryCode).append("&Term=")
    .append(encodedTerm)
    .append("&Start=").append(0)
    .append("&Count=").append(
    count).append("&ContentType=").append(kind)
    .append("&iconW=")
    .append(MobilBoom.getInstance().getLineHeight() - 9)
    .append("&iconH=")
    .append(MobilBoom.getInstance().getLineHeight() - 9).toString();
    if (kind != 6)
    {
      url = new StringBuffer().append(url).append("&SearchType=")
      .append(type).toString();
    }
    Logger.
      log(new StringBuffer().append("url: ").append(url).toString());
    try
    {
      byte[] data = NetworkUtil.fetchBytes(url);
      callback.onResponse(data);
      return;
    }
    catch (Exception ex)
    {
      Logger.log(
      new StringBuffer().append("Exception in Http get ")
      .append(ex.toString()).toString());

      // A null response is how the callback learns the fetch failed.
      callback.onResponse(null);
    }
  }
}
