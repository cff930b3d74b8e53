package unnamed;

/**
 * Hands the raw remove-friend reply to the remover.
 */
final class KsByteForwarder extends ResponseHandler3 {
    private final FriendRemover target;

    KsByteForwarder(FriendRemover remover)
    {
        super();
        target = remover;
    }

    public final void onResponse(byte data[])
    {
        FriendRemover.onRemoveResponse(target, data);
    }
}
