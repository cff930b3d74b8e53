package unnamed;

final class FetchThread2  extends Thread{
	
	private final int attempts;
	private final ChannelItemsScreen owner;

	FetchThread2(final ChannelItemsScreen channelItemsScreen, final int i)
	{
		this.owner = channelItemsScreen;
		this.attempts = i;
	}

	@Override
	public final void run() {
		ChannelItemsScreen.getNavigator(this.owner).showArtistDetails(ChannelItemsScreen.getChannel(this.owner), ChannelItemsScreen.getChannelInfo(this.owner).getSize(), this.attempts + 1, ChannelItemsScreen.getItemIndex(this.owner));
	}
}
