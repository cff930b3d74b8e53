/*
 * Thread that asks the owner's navigator to show the playlist for the item after index, so index +
 * 1 must lie inside the owner's items array.
 */
package unnamed;

final class PartDownloadThread extends Thread {
    private final int index;
    private final ChannelItemsScreen owner;

    PartDownloadThread(final ChannelItemsScreen owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        ChannelItemsScreen.getNavigator(owner).showPlaylist(ChannelItemsScreen.getItems(owner)[index + 1], ChannelItemsScreen.getItemIndex(owner));
    }

}
