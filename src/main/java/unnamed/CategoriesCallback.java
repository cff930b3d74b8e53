/*
 * Receives the raw reply to a categories request and parses it. On success it stores the entries
 * on the StoreController and marks its profile loaded; a null or ErrorInfo reply is only logged.
 * Whatever the outcome, it then clears the controller's initializing flag and wakes every thread
 * waiting on the controller's lock.
 */
package unnamed;

final class CategoriesCallback extends ResponseHandler3 {
	private final StoreController owner;

	CategoriesCallback(final StoreController owner) {
		super();
		this.owner = owner;
	}

	public void onResponse(final byte[] bytes) {
		final Object packet;
		if ((packet = PeerBoxParser.parsePacket(bytes)) == null || (packet instanceof ErrorInfo)) {
			Logger.log("Can't retrive video categories from the server"); //$NON-NLS-1$

			if (packet != null) {
				Logger.log("Error message : " + ((ErrorInfo)packet).getMessage()); //$NON-NLS-1$
			}
		} else {
			StoreController.setCatalogItems(owner, (ListEntry[])packet);
			StoreController.setProfileLoaded(owner, true);
		}

		// This runs on failure too, so waiters are released even when no catalog was stored. The
		// flag is cleared before notifyAll so a woken thread already sees it cleared.
		StoreController.clearInitializing(owner, false);
		synchronized (StoreController.getLock(owner)) {
			StoreController.getLock(owner).notifyAll();
		}
	}
}
