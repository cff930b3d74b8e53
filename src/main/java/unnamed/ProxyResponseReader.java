/*
 * Reads an HTTP response body on its own thread and hands it to its ProxySearch owner. The
 * constructor opens the input stream at once, and run reads up to the declared content length in 1
 * KB chunks and delivers the bytes unless cancel was called first. An IOException delivers null
 * instead, while other exceptions are only logged. On every exit from the try, finally closes the
 * stream and the owner's connection and then clears the owner's connection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

final class ProxyResponseReader extends Thread
{
    private InputStream input = null;

    /**
     * Set by cancel; run checks it only before delivering a completed body.
     */
    private boolean cancelled = false;

    private final ProxySearch owner;

    public ProxyResponseReader(ProxySearch owner, HttpConnection connection) throws IOException
    {
        this.owner = owner;
        input = connection.openInputStream();
    }

    /**
     * Called from another thread: flags the reader and closes the stream under it.
     */
    public final void cancel()
    {
        cancelled = true;
        try
        {
            if (input != null)
            {
                input.close();
                Logger.log("Input stream in proxy listener has been closed.");
            }
        }
        catch (IOException ex)
        {
            Logger.log("Can't close input stream in listener cancel");
        }
    }

    public final void run()
    {

        int len = 0;

        try
        {
            final long contentLength = ProxySearch.getConnection(owner).getLength();
            byte[] responseData;
            // An unknown length of -1 or a length of zero ends the read without calling
            // handleResponse; finally still closes everything.
            if (contentLength <= 0)
            {
                Logger.log("Can't get size of the packet ! Aborting !");
                return;
            }
            final ByteArrayOutputStream received = new ByteArrayOutputStream();
            final byte[] chunk = new byte[1024];
            long read = 0;
            while ((read < contentLength) && (len != -1))
            {
                // Each read asks for at most the bytes still missing: a length of 2500 reads 1024,
                // 1024 and then 452. The loop also stops at end of stream.
                len = input.read(chunk, 0, (int) Math.min(chunk.length, contentLength - read));
                if (len > 0)
                {
                    received.write(chunk, 0, len);
                    read += len;
                }
            }
            responseData = received.toByteArray();
            if (input != null)
            {
                input.close();
            }
            if (!cancelled)
            {
                ProxySearch.handleResponse(owner, responseData);
            }
            Logger.log("Listener was interrupted and closed");
        }
        catch (IOException exception)
        {
            Logger.log("Search listener exception : " + exception.toString());
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException ex)
            {
                Logger.log("Cant close http incoming socket : " + ex.toString());
            }
            // After an IOException the owner is told with a null body.
            ProxySearch.handleResponse(owner, null);
        }
        catch (Exception ex)
        {
            Logger.log("Search proxy listener exception :" + ex.toString());
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (ProxySearch.getConnection(owner) != null)
                {
                    ProxySearch.getConnection(owner).close();
                }
                // Runs after the close, so the owner no longer holds the finished connection.
                ProxySearch.clearConnection(owner, null);
            }
            catch (IOException e)
            {
                Logger.log("Can't close connection in finally: " + e.toString());
            }
        }
        Logger.log( "Proxy listener finished its work");
    }
}
