package unnamed;

final class CategoriesCallback extends unnamed.ResponseHandler3 {
	private final unnamed.StoreController owner;

	CategoriesCallback(final unnamed.StoreController owner) {
		super();
		this.owner = owner;
	}

	public void onResponse(final byte[] bytes) {
		final java.lang.Object packet;
		if ((packet = PeerBoxParser.parsePacket(bytes)) == null || (packet instanceof ErrorInfo)) {
			Logger.log("Can't retrive video categories from the server"); //$NON-NLS-1$

			if (packet != null) {
				Logger.log("Error message : " + ((ErrorInfo)packet).getMessage()); //$NON-NLS-1$
			}
		} else {
			StoreController.setCatalogItems(owner, (ListEntry[])packet);
			StoreController.setProfileLoaded(owner, true);
		}

		StoreController.clearInitializing(owner, false);
		synchronized (StoreController.getLock(owner)) {
			StoreController.getLock(owner).notifyAll();
		}
	}
}
