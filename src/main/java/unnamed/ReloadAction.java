/*
 * Task whose execution only marks the owning download task as timed out.
 */
package unnamed;

final class ReloadAction extends Task {
   private final DownloadTask owner;

   ReloadAction( DownloadTask owner) {
      this.owner = owner;
   }

   public final void execute() {
      DownloadTask.markTimedOut(this.owner);
   }
}
