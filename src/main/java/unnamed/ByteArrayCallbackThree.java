package unnamed;

/**
 * Passes the response of a favourite removal to its remover.
 */
final class ByteArrayCallbackThree extends ResponseHandler3 {
    private final FavoriteRemover favoriteRemover;

    ByteArrayCallbackThree(FavoriteRemover fa) {
        super();
        favoriteRemover = fa;
    }

    public final void onResponse(final byte[] bytearray) {
        FavoriteRemover.handleResponse(favoriteRemover, bytearray);

    }
}
