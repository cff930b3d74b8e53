/*
 * Asks, on its own thread, the screen's navigator to show artist details for the screen's channel,
 * channel size and current item.
 */
package unnamed;

final class FetchThread2  extends Thread{
	
	private final int index;
	private final ChannelItemsScreen owner;

	FetchThread2(final ChannelItemsScreen channelItemsScreen, final int index)
	{
		this.owner = channelItemsScreen;
		this.index = index;
	}

	@Override
	public final void run() {
		// The stored index is zero-based; adding one passes index 0 as position 1.
		ChannelItemsScreen.getNavigator(this.owner).showArtistDetails(ChannelItemsScreen.getChannel(this.owner), ChannelItemsScreen.getChannelInfo(this.owner).getSize(), this.index + 1, ChannelItemsScreen.getItemIndex(this.owner));
	}
}
