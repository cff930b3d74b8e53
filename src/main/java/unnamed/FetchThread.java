package unnamed;

/**
 * Builds the song item at the given index on its own thread. It uses command set 100 when the
 * owner is complete, and set 1 otherwise.
 */
final class FetchThread extends Thread {
    private final SongListScreen screen;
    private final int index;

    FetchThread(SongListScreen argF2, int argIndex) {
        this.screen = argF2;
        this.index = argIndex;
    }

    public void run() {
        SongItem i = new SongItem(SongListScreen.getSongs(screen)[index]);
        i.markComplete(true);
        int cmds = SongListScreen.getOwner(screen).secondTabActive ? 100
                : 1;
        i.addCommands(CommandRegistry.getInstance().getCommands(cmds),
                screen);

    }
}
