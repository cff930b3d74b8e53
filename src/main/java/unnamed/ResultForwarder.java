/*
 * Response handler that routes each reply to StoreController.handleFavoriteResponse for the owning
 * controller.
 */
package unnamed;

final class ResultForwarder extends ResponseHandler3 {
	private final StoreController owner;

	ResultForwarder(StoreController receiver) {
		owner = receiver;
	}

	public final void onResponse(byte[] response) {
		StoreController.handleFavoriteResponse(owner, response);
	}
}
