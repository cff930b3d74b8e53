/*
 * An IOException subtype, with or without a message, that callers can catch separately from other
 * I/O errors.
 */
package unnamed;

import java.io.IOException;

public final class ProtocolIOException extends IOException
{
    public ProtocolIOException ( )
    {
        super();
    }

    public ProtocolIOException ( final String message )
    {
        super(message);
    }
}
