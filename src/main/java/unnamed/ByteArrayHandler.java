/*
 * Forwards each received byte array to DownloadTask.onSizeReceived, together with the DownloadTask
 * given at construction.
 */
package unnamed;

final class ByteArrayHandler extends ResponseHandler3
{

    ByteArrayHandler(DownloadTask delegate)
    {
        owner = delegate;
    }

    public final void onResponse(byte[] data) {
        DownloadTask.onSizeReceived(owner, data);
    }

    private final DownloadTask owner;
}
