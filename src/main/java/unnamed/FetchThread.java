package unnamed;

/**
 * Builds the song item at the given index on its own thread. It uses command set 100 when the
 * owner's second tab is active, and set 1 otherwise.
 */
final class FetchThread extends Thread {
    private final SongListScreen screen;
    private final int index;

    FetchThread(SongListScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public void run() {
        SongItem item = new SongItem(SongListScreen.getSongs(screen)[index]);
        item.markComplete(true);
        int commandSet = SongListScreen.getOwner(screen).secondTabActive ? 100
                : 1;
        item.addCommands(CommandRegistry.getInstance().getCommands(commandSet),
                screen);

    }
}
