/*
 * Requests a streaming URL for an item. It waits until a registration id is available, builds a
 * GET query from the server path, client and device values, the item id and the icon size, and
 * fetches it. The resulting bytes, or null on any exception, go to the callback.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class StreamUrlRequest implements Runnable
{
    private final long itemId;
    private final int iconWidth;
    private final int iconHeight;
    private final ResponseHandler3 callback;

    StreamUrlRequest( long id, int width, int height, ResponseHandler3 callback )
    {
        this.itemId = id;
        this.iconWidth = width;
        this.iconHeight = height;
        this.callback = callback;
    }

    public final void run()
    {
        Logger.log( "requesting url for streaming" );
        String imei = null;

        // Polls every 300 ms with no time limit, and ends once getRegistrationId returns a
        // non-null value.
        while( imei == null && ( imei = SettingsManager.getInstance().getRegistrationId() ) == null )
        {
            Logger.log ( "Waiting for imei " + imei );
            try{ Thread.sleep( 300 ); }
            catch( Exception exc )
            {}
        }

        // The query uses fixed values: client version 110, app id 1 and device type 1. The
        // registration id is read again here rather than taken from the local variable.
        String url = "http://" + SettingsManager.serverPath +
                     "/Upload/StreamItem.ashx?" +
                     "ClientVersion=" + 110 +
                     "&AppID=" + 1 +
                     "&Imei=" + SettingsManager.getInstance().getRegistrationId() +
                     "&DeviceType=1&MCC=" + SettingsManager.mobileCountryCode +
                     "&ItemID=" + itemId + "&IconW=" + iconWidth + "&IconH=" + iconHeight;
        Logger.log( "url: " + url );

        try
        {
            callback.onResponse( NetworkUtil.fetchBytes( url ) );
        }
        catch (Exception e)
        {
            Logger.log( "Exception in Http get " + e.toString() );
            // The callback receives null on failure, so it must accept a null reply.
            callback.onResponse( null );
        }
    }
}
