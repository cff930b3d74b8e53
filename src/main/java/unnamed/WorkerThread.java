/*
 * Shows the top charts through the owner's navigator on a separate thread.
 */
package unnamed;

final class WorkerThread extends Thread {
   private final CatalogRootScreen owner;

   WorkerThread( CatalogRootScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      CatalogRootScreen.getNavigator(this.owner).showTopCharts();
   }
}
