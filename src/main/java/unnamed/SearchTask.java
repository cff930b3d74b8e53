/*
 * Runnable that sends one search, with the query and type wrapped in a NamedIndex, through
 * ProxySearch, then clears the proxy's searching flag.
 */
package unnamed;

final class SearchTask implements Runnable {
   private final String query;
   private final int type;
   private final ProxySearch proxy;

   SearchTask(ProxySearch proxy, String query, int type) {
      this.proxy = proxy;
      this.query = query;
      this.type = type;
   }

   public final void run() {
      Logger.log("Trying to send new search to the proxy");
      ProxySearch.performSearch(this.proxy, new NamedIndex(this.query, this.type));
      // Runs only if performSearch returns normally; a thrown exception skips it.
      ProxySearch.resetSearching(this.proxy, false);
   }
}
