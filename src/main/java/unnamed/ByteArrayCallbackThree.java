/*
 * Sends the response bytes to FavoriteRemover's static handler, passing the remover that this
 * callback holds.
 */
package unnamed;

final class ByteArrayCallbackThree extends ResponseHandler3 {
    private final FavoriteRemover favoriteRemover;

    ByteArrayCallbackThree(FavoriteRemover remover) {
        super();
        favoriteRemover = remover;
    }

    public final void onResponse(final byte[] data) {
        FavoriteRemover.handleResponse(favoriteRemover, data);

    }
}
