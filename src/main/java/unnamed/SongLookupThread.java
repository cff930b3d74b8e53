package unnamed;

/**
 * Looks up the song id on its own thread and passes the result and the catalog to the controller's
 * result handler.
 */
final class SongLookupThread extends Thread {
   private final String songName;
   private final SongController controller;

   SongLookupThread(SongController controller, String songName) {
      this.controller = controller;
      this.songName = songName;
   }

   public final void run() {
      SongController.getResultHandler(this.controller).onLookupResult(SongController.getCatalog(this.controller).findSongId(this.songName), SongController.getCatalog(this.controller));
   }
}
