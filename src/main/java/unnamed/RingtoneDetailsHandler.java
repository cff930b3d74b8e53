/*
 * Forwards the bytes of a ringtone details reply to the screen's static handler, which parses them
 * and builds the form.
 */
package unnamed;

final class RingtoneDetailsHandler extends ResponseHandler3
{
    private final RingtoneDetailsScreen owner;

    RingtoneDetailsHandler( RingtoneDetailsScreen screen )
    {
        this.owner = screen;
    }

    public final void onResponse( byte[] data )
    {
        RingtoneDetailsScreen.handleDetailsData( owner, data );
    }
}
