/*
 * Forwards every server reply, unchanged and unchecked, to the upload controller's
 * handleServerReply.
 */
package unnamed;

final class ResponseHandler extends ResponseHandler3 {
   private final UploadController parent;

   ResponseHandler( UploadController parent) {
      this.parent = parent;
   }

   public final void onResponse(byte[] data) {
      UploadController.handleServerReply(this.parent, data);
   }
}
