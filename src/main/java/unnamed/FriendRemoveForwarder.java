/*
 * Forwards the remove-friend reply bytes unchanged to the remover's static response handler, along
 * with the remover.
 */
package unnamed;

final class FriendRemoveForwarder extends ResponseHandler3 {
    private final FriendRemover target;

    FriendRemoveForwarder(FriendRemover remover)
    {
        super();
        target = remover;
    }

    public final void onResponse(byte data[])
    {
        FriendRemover.onRemoveResponse(target, data);
    }
}
