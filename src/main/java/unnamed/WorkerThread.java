package unnamed;

final class WorkerThread extends Thread {
   private final CatalogRootScreen player;

   WorkerThread( CatalogRootScreen player) {
      this.player = player;
   }

   public final void run() {
      ScreenController navigator = CatalogRootScreen.getNavigator(this.player);
      navigator.showTopCharts();
   }
}
