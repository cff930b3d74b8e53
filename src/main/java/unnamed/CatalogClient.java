/*
 * Fetches catalog data over HTTP and decodes it into catalog objects. Each public fetch method
 * builds a GET URL from settings read once in the constructor, the root version set through
 * setRootVersion and the shared parameters, then logs it and passes it to download. download reads
 * the body into one reused 25000-byte buffer and hands it to the parser. The decoded object is
 * stored in the shared result field and cast to the type the caller expects. Failures either show
 * a popup on the current panel or clear the listener's firstTabEnabled flag. A timeout helper
 * armed for each request can close the open connection through onAllCatalogsTimeout.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

import com.dalnotia.peerbox.core.SettingsManager;

public final class CatalogClient
{
    private final ScreenController listener;

    private String clientVersion;
    private String imei;
    private String deviceType;
    private int pageSize;
    private String baseUrl;
    private String lastUrl;
    private long rootVersion;
    /**
     * Reused by every download, so each call overwrites the bytes of the previous one, and no body
     * longer than 25000 bytes can be held.
     */
    private final byte[] packetBuffer = new byte[25000];
    /**
     * Kept in a field rather than a local so that onAllCatalogsTimeout can close the connection
     * download is still using.
     */
    private HttpConnection connection;
    /**
     * Reset to false at the start of each download and set through setTimedOut. While it is true,
     * a SecurityException ends the request without a popup or a flag change.
     */
    private boolean timedOut = false;
    /**
     * Shared by all fetch methods. Each one assigns it from download and then casts it, so the
     * cast throws ClassCastException if the parser returns some other type for that endpoint.
     */
    private Object result;

    /**
     * Appended last to every catalog URL. The country code is read from SettingsManager on each
     * call, so a change to it shows up in the next request.
     */
    private static String commonParams()
    {
        return "&AppId=1&MCC=" + SettingsManager.mobileCountryCode;
    }

    /**
     * Sent as RootVer by every fetch except fetchCatalogEntry. It stays 0 until this method is
     * called.
     */
    public final void setRootVersion(long rootVersion)
    {
        this.rootVersion = rootVersion;
    }

    /**
     * Reads the configuration once, so later config changes need a new client. DeviceType is
     * filled from CatalogConfig.getLanguage() and ClientVersion from getCatalogId().
     */
    public CatalogClient(ScreenController listener)
    {
        this.listener = listener;
        final CatalogConfig data = new CatalogConfig();
        clientVersion = data.getCatalogId();
        imei = data.getImei();
        deviceType = data.getLanguage();
        pageSize = data.getPageSize();
        baseUrl = data.getCatalogUrl();
    }

    /**
     * Any failure clears listener.firstTabEnabled instead of showing a popup. A null from download
     * has the same effect as a thrown exception, except that the exception path returns null at
     * once.
     */
    public final ResultBatch fetchCatalogEntry(long rootVer)
    {
        lastUrl = baseUrl + "CatalogEntry.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&PageSize=" + pageSize + "&SongsAmount=" + 0 + "&iconW=1&iconH=1" + commonParams();

        Logger.log(lastUrl);

        try {
            result = download(lastUrl);

            if (result == null) {
                listener.firstTabEnabled = false;
            }
        } catch (Exception e) {
            listener.firstTabEnabled = false;

            return null;
        }

        return ((ResultBatch) result);
    }

    /**
     * Requests the page numbered startIndex of albums and artists, with 30x30 icons and the
     * configured page size. A thrown error is shown as a popup, and the method then still falls
     * through to the cast of result.
     */
    public final CatalogItem3[] fetchAlbumsAndArtists(long startIndex)
    {
        lastUrl = baseUrl + "GetAlbumsAndArtists.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&RootVer=" + rootVersion + "&PageSize=" + pageSize + "&Page=" + startIndex + "&iconW=30&iconH=30" + commonParams();
        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception ex) {
            showError(ex.toString());
        }

        return ((CatalogItem3[]) result);
    }

    public final CatalogItem3[] fetchBonusSongsAndAlbums(long artistId, long genreId)
    {
        lastUrl = baseUrl + "GetBonusSongsAndAlbums.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&ArtistID=" + artistId + "&GenreID=" + 0 + "&RootVer=" + rootVersion + "&iconW=30&iconH=30" + commonParams();
        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception ex) {
            showError(ex.toString());
        }

        return ((CatalogItem3[]) result);
    }

    /**
     * Unlike the paged fetchers, this returns null right after the popup when download throws.
     */
    public final CatalogItem3[] fetchBonusNewReleases()
    {
        lastUrl = baseUrl + "GetBonusNewReleases.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&RootVer=" + rootVersion + "&iconW=30&iconH=30" + commonParams();

        Logger.log(this.lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception ex) {
            showError(ex.toString());

            return null;
        }

        return (CatalogItem3[]) result;
    }

    public final CatalogItem3[] fetchNewReleases()
    {
        lastUrl = baseUrl + "GetNewReleases.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&RootVer=" + rootVersion + "&iconW=30&iconH=30" + commonParams();

        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception ex) {
            showError(ex.toString());

            return null;
        }

        if (result == null) {
            return null;
        }

        return (CatalogItem3[]) result;
    }

    public final CatalogItem3[] fetchFeaturedAlbums()
    {
        lastUrl = baseUrl + "GetFeaturedAlbums.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&RootVer=" + rootVersion + "&iconW=30&iconH=30" + commonParams();

        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception e) {
            showError(e.toString());
        }

        return ((CatalogItem3[]) result);
    }

    public final CatalogItem3[] fetchHotPicks()
    {
        lastUrl = baseUrl + "GetHotPicks.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&RootVer=" + rootVersion + "&iconW=30&iconH=30" + commonParams();

        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception e) {
            showError(e.toString());
        }

        return ((CatalogItem3[]) result);
    }

    /**
     * Requests a page of artists filtered by catalog and criteria ids. No icon size is sent for
     * this list.
     */
    public final IdName[] fetchArtists(long catalogId, long criteriaId, long startIndex)
    {
        lastUrl = baseUrl + "GetArtists.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&RootVer=" + rootVersion + "&Catalog=" + catalogId + "&Criteria=" + criteriaId + "&PageSize=" + pageSize + "&Page=" + startIndex + commonParams();

        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception e) {
            showError(e.toString());
        }

        return ((IdName[]) result);
    }

    public final IdName[] fetchAlbumsByArtist(long artistId)
    {
        lastUrl = baseUrl + "GetAlbumsByArtist.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&RootVer=" + rootVersion + "&ArtistId=" + artistId + commonParams();

        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception e) {
            showError(e.toString());
        }

        return ((IdName[]) result);
    }

    /**
     * Returns a single CatalogItem4 for one album rather than an array.
     */
    public final CatalogItem4 fetchAlbumDetails(long albumId)
    {
        lastUrl = baseUrl + "GetAlbumDetails.ashx" + "?ClientVersion=" + clientVersion + "&Imei=" + imei + "&DeviceType=" + deviceType + "&AlbumID=" + albumId + "&RootVer=" + rootVersion + "&iconW=30&iconH=30" + commonParams();

        Logger.log(lastUrl);

        try {
            result = download(lastUrl);
        } catch (Exception e) {
            showError(e.toString());
        }

        return ((CatalogItem4) result);
    }

    /**
     * Runs one GET and returns the parsed packet, or null once it has handled an error itself. The
     * timeout helper is armed before the connection opens and is cancelled once the status is 200,
     * so it covers opening the connection and reading the status line but not reading the body. An
     * IOException from closing the stream or connection in finally escapes to the caller, and
     * every caller catches Exception.
     */
    private Object download(final String url) throws IOException
    {
        System.gc();

        InputStream dis = null;

        // showError is false only for URLs that contain "allcatalogs" in any letter case. On
        // failure, such requests clear listener.firstTabEnabled instead of showing a popup.
        final boolean showError = (url.toLowerCase().indexOf("allcatalogs") == -1);
        // Cleared before the timer is armed, so a flag left over from an earlier request cannot
        // hide this request's SecurityException.
        timedOut = false;

        Timeout timeout = null;
        int responseCode;

        try {
            timeout = new Timeout();
            // the handler is told whether this is the "allcatalogs" request
            timeout.setListener(new CatalogTimeoutHandler(this, !showError));
            // The limit covers Connector.open and getResponseCode. It is cancelled right after a
            // 200 status, or in the catch blocks.
            timeout.schedule(40000);

            // Opened read-only, with the third argument asking for timeout exceptions.
            connection = (HttpConnection) Connector.open(url, Connector.READ, true);
            responseCode = connection.getResponseCode();

            // A non-200 status is thrown as an IOException and caught below. The catch cancels the
            // timer and returns null without a popup.
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + responseCode);
            }

            Logger.log("Responce code: " + responseCode);
            timeout.cancel();

            int count = 0;
            dis = connection.openInputStream();

            String t = connection.getType();
            Logger.log("type " + t);

            // getLength gives -1 when the server sends no length. A value of 0 or less sends the
            // read to the byte-by-byte branch.
            int len = (int) connection.getLength();
            Logger.log("len " + len);

            packetBuffer[0] = 0;

            // When a length is known, the body is read into packetBuffer up to that length; a
            // longer one than the buffer is rejected. A read returning -1 adds -1 to actual before
            // the loop stops.
            if (len > 0) {
                int actual = 0;
                int bytesread = 0;

                while ((actual != len) && (bytesread != -1)) {
                    // Each read asks only for the bytes still missing. For example, with len 1000
                    // and 600 bytes already read, the next call requests 400 bytes at offset 600.
                    bytesread = dis.read(packetBuffer, actual, len - actual);
                    actual += bytesread;
                }
            } else
            {
                int c = -1;
                count = 0;

                // Reads one byte at a time until the stream ends, and fails as soon as the 25001st
                // byte arrives.
                while ((c = dis.read()) != -1) {
                    if (count >= packetBuffer.length) {
                        throw new IOException("Response exceeds packet buffer size");
                    }

                    packetBuffer[count++] = (byte) c;
                }

                // Zero-fills the rest of the buffer so that no bytes of an earlier, longer
                // response remain. Because of this, count always logs as 25000.
                while (count < 25000) {
                    packetBuffer[count++] = 0;
                }

                Logger.log("count " + count);

                // The first byte must be -86. An empty body leaves a 0 there after the fill, so it
                // is rejected too.
                if (packetBuffer[0] != -86) {
                    throw new IOException("This is not a peerbox packet " +
                            responseCode);
                }
            }
        } catch (SecurityException ex) {
            // The popup or the flag change happens only when setTimedOut has not been called since
            // this request started.
            timeout.cancel();

            if (!timedOut) {
                if (showError)
                {
                    showError(ex.toString());
                } else {
                    listener.firstTabEnabled = false;
                }
            }

            return null;
        } catch (Exception ex) {
            // Other failures, including the non-200 and buffer-size IOExceptions, show nothing;
            // only a request with "allcatalogs" in its URL clears the flag.
            timeout.cancel();

            if (!showError) {
                listener.firstTabEnabled = false;
            }

            return null;
        } finally {
            if (dis != null) {
                dis.close();
            }

            if (connection != null) {
                connection.close();
            }
        }

        // Reached only on success. The parser receives the whole 25000-byte buffer, not the number
        // of bytes read.
        return PeerBoxParser.parsePacket(packetBuffer);
    }

    /**
     * Shows the text as a popup on whatever panel is current on the canvas singleton.
     */
    private static void showError(final String description)
    {
        FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(description, null);
    }

    /**
     * Maps category ids 1 to 6 and 51 to 54 to localized labels, and gives the empty string for
     * any other id. The long is cast to int first, so only its low 32 bits are matched; for
     * example, 4294967297 matches case 1.
     */
    public static String getCategoryName(long id)
    {
        String result = "";

        switch ((int) id) {
            case 1:
                result = LocalizedStrings.artistsLabel;
                break;

            case 2:
                result = LocalizedStrings.albumsLabel;
                break;

            case 3:
                result = LocalizedStrings.genresLabel;
                break;

            case 4:
                result = LocalizedStrings.playlistsLabel;
                break;

            case 5:
                result = LocalizedStrings.bonusSongsLabel;
                break;

            case 6:
                result = LocalizedStrings.topSongsLabel;
                break;

            case 51:
                result = LocalizedStrings.featuredAlbumsLabel;
                break;

            case 52:
                result = LocalizedStrings.newAlbumsLabel;
                break;

            case 53:
                result = LocalizedStrings.chartsLabel;
                break;

            case 54:
                result = LocalizedStrings.hotPicksLabel;
                break;
        }

        return result;
    }

    /**
     * Sets timedOut to true and returns that value. download clears the flag again at the start of
     * each request.
     */
    static boolean setTimedOut(CatalogClient client, boolean value) {
        return client.timedOut = true;
    }

    /**
     * Closes and drops the current connection so download can no longer use it. Because the field
     * is nulled, download's finally block skips its own close. A failure while closing is only
     * logged.
     */
    static void onAllCatalogsTimeout(CatalogClient client) {
        Logger.log("Timeout in allCatalogs ! Going to offline");

        try {
            if (client.connection != null) {
                client.connection.close();
            }

            client.connection = null;
        } catch (Exception ex) {
            Logger.log("Error in handling allCatalogs timeout");
        }
    }

    /**
     * Passes the message to showError, which shows it as a popup on the current panel.
     */
    static void handleError(CatalogClient client, String message, int code) {
        showError(message);
    }
}
