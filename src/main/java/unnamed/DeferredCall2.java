/*
 * Runnable that, when run, calls ImagePreview.loadFromSource with the target and text given at
 * construction.
 */
package unnamed;

final class DeferredCall2 implements Runnable {
   private final String text;
   private final ImagePreview target;

   DeferredCall2(ImagePreview target, String text) {
      this.target = target;
      this.text = text;
   }

   public final void run() {
      ImagePreview.loadFromSource(this.target, this.text);
   }
}
