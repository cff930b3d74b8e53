/*
 * Parses a stats reply and, when it is neither missing nor an error, stores it in the main menu as
 * an int array. Failures are logged and leave the menu's stats unchanged.
 */
package unnamed;

final class StatsResponseHandler extends ResponseHandler3
{
    private final MainMenu owner;

    StatsResponseHandler( MainMenu menu )
    {
        this.owner = menu;
    }

    public final void onResponse( byte[] data )
    {
        Object packet = PeerBoxParser.parsePacket( data );
        if ( packet == null )
        {
            Logger.log( "Critical error is occured in receiving stats" );
            return;
        }
        else if ( packet instanceof ErrorInfo )
        {
            Logger.log( "Error message is received " );
            Logger.log( ((ErrorInfo) packet).getMessage() +
                        " Code : " +
                        ((ErrorInfo) packet).getCode() );
            return;
        }

        // Any successful reply must be an int array, or the cast throws.
        MainMenu.setStats( owner, (int[])packet );
    }
}
