/*
 * Sends a search text and type as a UTF-8 POST to the proxy rotator's current server and waits up
 * to 60 seconds for a status. It then reads the body through a ProxyResponseReader, and
 * handleResponse inflates a zlib body and parses it for the listener. Searches run one at a time
 * on their own thread, and a request made while searching is held in pendingSearch until the
 * current one ends. Failures report null results and switch proxy.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ProxySearch {
  private SearchManager listener;

  private HttpConnection connection;

  private ProxyResponseReader responseReader;

  private boolean cancelled;

  private Timeout timeout;

  /**
   * Set when runSearch starts; this class clears it only through resetSearching.
   */
  private boolean searching;

  /**
   * Holds only the latest request made while searching; an earlier pending one is overwritten.
   */
  private NamedIndex pendingSearch;

  public ProxySearch(SearchManager listener) {
    this.listener = listener;
    searching = false;
  }

  /**
   * When no search is running, a SearchTask is started on a new minimum-priority thread.
   */
  public final void startSearch(String searchText, int searchType) {
    if (searching) {
      pendingSearch = new NamedIndex(searchText, searchType);
      return;
    }
    Thread searchThread;
    (searchThread = new Thread(new SearchTask(this, searchText, searchType)))
        .setPriority(Thread.MIN_PRIORITY);
    searchThread.start();
  }

  private void runSearch(NamedIndex searchInfo) {
    try {
      searching = true;
      Logger.log(new StringBuffer().append("Sending search to proxy: ")
          .append(searchInfo.name).append(" Search type: ")
          .append(searchInfo.index).toString());
      // Reset for each run, so a cancel affects only the search in flight at the time.
      cancelled = false;
      if (timeout != null) {
        timeout.cancel();
      }
      // A fresh ResultsClearer timeout replaces any earlier one, and it is armed only after the
      // request body is written.
      timeout = new Timeout();
      timeout.setListener(new ResultsClearer(this));
      String searchPacket = PacketBuilder.buildSearchPacket(searchInfo.name,
          searchInfo.index);
      String serverHost = SettingsManager.getInstance().getProxyRotator()
          .getCurrentServer().getUrl();
      Logger.log(new StringBuffer().append("URL: http://").append(serverHost)
          .toString());
      connection = (HttpConnection) Connector
          .open(new StringBuffer().append("http://").append(serverHost)
              .toString());
      connection.setRequestMethod(HttpConnection.POST);
      // Content-Length counts UTF-8 bytes, not characters; for example, "café" is 4 characters but
      // 5 bytes.
      connection.setRequestProperty("Content-Length", new StringBuffer()
          .append("").append(searchPacket.getBytes("UTF-8").length)
          .toString());
      DataOutputStream requestWriter;
      (requestWriter = connection.openDataOutputStream()).write(searchPacket
          .getBytes("UTF-8"));
      requestWriter.close();
      long searchTimeout = 60000L;
      timeout.schedule(searchTimeout);
      Logger.log("Waiting for responce...");
      // Blocks until the server answers; the timer runs during this wait and is dropped as soon as
      // a code arrives.
      int responseCode = connection.getResponseCode();
      timeout.cancel();
      timeout = null;
      // After a cancel nothing is reported, but the finally block still runs any pending search.
      if (cancelled) {
        return;
      }
      // A non-200 code is thrown into the catch below, so it is handled like a network failure,
      // with null results and a proxy switch.
      if (responseCode != HttpConnection.HTTP_OK) {
        throw new IOException(new StringBuffer().append(
            "Wrong responce code: ").append(responseCode).toString());
      }
      Logger.log(new StringBuffer().append("Server responce code: ").append(
          responseCode).toString());
      if (responseReader != null) {
        responseReader.cancel();
      }
      // The reader is run directly on this thread rather than started as a new one.
      responseReader = new ProxyResponseReader(this, connection);
      responseReader.run();
    } catch (IOException e) {
      Logger.log(new StringBuffer().append("Error in proxy search: ").append(
          e.toString()).toString());
      if (timeout != null) {
        timeout.cancel();
      }
      if (!cancelled) {
        if (listener != null) {
          listener.showResults(null);
        }
      }
      // Any I/O failure also moves on to the next proxy.
      SettingsManager.getInstance().getProxyRotator().switchToProxy();
    } finally {
      // Runs the queued search on this same thread by recursion, whether the current one
      // succeeded, failed or returned after a cancel; each later queued search nests one call
      // deeper.
      if (this.pendingSearch != null) {
        NamedIndex searchCopy = this.pendingSearch;
        this.pendingSearch = null;
        runSearch(searchCopy);
      }
    }
    Logger.log(new StringBuffer().append("Proxy search completed for: ")
        .append(searchInfo.name).append(" type: ").append(searchInfo.index)
        .toString());
  }

  /**
   * Drops the listener first, so results still arriving are shown to no one, then flags the cancel
   * and closes the reader and connection; an IOException from close is only logged.
   */
  public final void cancelSearch() {
    Logger.log("Cancelling search...");
    listener = null;
    try {
      cancelled = true;
      if (responseReader != null) {
        responseReader.cancel();
      }
      if (connection != null) {
        connection.close();
      }
    } catch (IOException e) {
      Logger.log(new StringBuffer().append("Can't cancel proxy connection: ")
          .append(connection.toString()).toString());
    }
    Logger.log(new StringBuffer().append("Interrupted in cancel search = ")
        .append(cancelled).toString());
  }

  /**
   * Static helpers that let other classes in the package run a search and read or reset its
   * private state; their extra arguments are ignored and each setter returns a fixed value.
   */
  static void performSearch(ProxySearch search, NamedIndex searchInfo) {
    search.runSearch(searchInfo);
  }

  static boolean resetSearching(ProxySearch search, boolean unused) {
    search.searching = false;
    return false;
  }

  static SearchManager getListener(ProxySearch search) {
    return search.listener;
  }

  static HttpConnection getConnection(ProxySearch search) {
    return search.connection;
  }

  /**
   * Ignores responses that arrive after a cancel. A null response, a failed read, tells the
   * listener that the search failed; any other is assumed to hold at least two bytes.
   */
  static void handleResponse(ProxySearch search, byte[] responseData) {
    if (!search.cancelled && responseData == null) {
      if (search.listener != null) {
        search.listener.showResults(null);
      }
    } else if (!search.cancelled) {
      Logger.log(new StringBuffer().append(
          "Interrupted in readResponce = ").append(search.cancelled)
          .toString());
      // 0x78 0x9C: zlib stream header
      boolean compressed = (responseData[0] == 120)
          && (responseData[1] == -100);
      if (compressed) {
        Logger.log("Packet is zipped. Starting unzip process.");
        Logger.log(new StringBuffer().append(
            "Size of packet before unzip: ").append(
            responseData.length).toString());
        // If inflating fails, the original bytes stay in place and are parsed unchanged.
        try {
          responseData = ByteUtils.decompress(responseData);
          Logger.log(new StringBuffer().append(
              "Size of packet after unzipping: ").append(
              responseData.length).toString());
        } catch (Exception e) {
          Logger.log(new StringBuffer().append("Can't decompress the answer: ")
              .append(e.toString()).toString());
        }
      }
      Logger.log(new StringBuffer().append("Got responce(").append(
          Thread.currentThread().toString()).append("): ").append(
          new String(responseData)).toString());
      Vector parsedResults = Ed2kParser.parse(responseData);
      // Checked again because cancelSearch may have cleared the listener while the answer was
      // being read.
      if (search.listener != null) {
        search.listener.showResults(parsedResults);
      }
    }
  }

  static HttpConnection clearConnection(ProxySearch search,
      HttpConnection unused) {
    search.connection = null;
    return null;
  }
}
