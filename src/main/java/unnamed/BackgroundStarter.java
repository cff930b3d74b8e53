package unnamed;

final class BackgroundStarter extends Thread
{
	private final CatalogRootScreen owner;
	
	BackgroundStarter(CatalogRootScreen ref)
	{
		owner = ref;
	}
	
    public final void run()
	{
        // The purchases screen is opened on this separate thread.
        CatalogRootScreen.getNavigator(owner).showPurchases();
	}
}
