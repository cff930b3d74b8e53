/*
 * Parses an interests reply and stores it in the app data cache when it is neither missing nor an
 * error. In every case it then marks the request as replied and wakes all threads waiting on the
 * cache's shared lock.
 */
package unnamed;

final class InterestsResponseHandler extends ResponseHandler3
{
    private final AppDataCache owner;

    InterestsResponseHandler( AppDataCache cache )
    {
        this.owner = cache;
    }

    public final void onResponse( byte[] data )
    {
        Object parsed = PeerBoxParser.parsePacket( data );
        if (parsed == null)
        {
            Logger.log( "Critical error in receiving interests" );
        }
        else if ( parsed instanceof ErrorInfo )
        {
            Logger.log( "Error message received: " +
                        ( (ErrorInfo) parsed).getMessage() +
                        " " +
                        ( (ErrorInfo) parsed).getCode() );
        }
        else
        {
            // Any reply that is not null and not an error is taken to be a StringPair.
            AppDataCache.setInterests( owner, (StringPair) parsed );
        }

        // The replied flag is set and notifyAll is called inside the same lock, so a waiter that
        // checks the flag under that lock cannot miss the wake-up. This also runs after failures,
        // so waiters are released either way.
        synchronized ( AppDataCache.getLock() )
        {
            AppDataCache.setInterestsReplied( owner );
            AppDataCache.getLock().notifyAll();
        }
    }
}
