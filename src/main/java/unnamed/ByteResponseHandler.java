/*
 * Passes the raw reply bytes, unparsed, with the owning list screen to the add-friend result
 * handler.
 */
package unnamed;

final class ByteResponseHandler extends ResponseHandler3
{
    private final ListScreen owner;

    ByteResponseHandler( ListScreen screen )
    {
        this.owner = screen;
    }

    public final void onResponse( byte[] data )
    {
        SocialActions.onAddFriendResult( data, owner );
    }
}
