/*
 * A response handler that ignores whatever bytes it receives.
 */
package unnamed;

final class EmptyByteHandler extends ResponseHandler3 {

    EmptyByteHandler(DownloadCommandListener listener)
    {
    }

    public final void onResponse(byte data[])
    {
    }
}
