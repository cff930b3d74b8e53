package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Songs similar to a song, fetched from the catalog on show. Each row opens the song's details
 * with the catalog song commands.
 */
public final class SimilarSongsForm extends ListScreen implements ActionHandler {
    private final SongInfo source;
    private final ActionHandler caller;
    private Song[] songs;
    private boolean similarLoaded;
    private boolean detailsRequested;

    public SimilarSongsForm(ListItem source, ActionHandler caller) {
        this.source = (SongInfo) source;
        this.caller = caller;
        setTitle(ResourceStrings.getString(129));
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        setCommandListenerFor(this);
    }

    public final void show() {
        similarLoaded = false;
        MobilBoom.getInstance().runInBackground(new BackCommandListener5(this));
        NetworkUtil.startSimilarSongs(new RawBytesCallback(this), source.getArtist(), source.getSongName());
    }

    public final void onCommand(Command c, ListItem2 view) {
        if (c == CommandRegistry.getInstance().getInfoCommand()) {
            // From a song's details this returns here; from here it returns to the caller.
            if (FireCanvas.getInstance(null).getCurrentPanel() != this) {
                MobilBoom.getInstance().showForm(this);
            } else {
                MobilBoom.getInstance().showForm((ListScreen) caller);
            }
        } else if (c == CommandRegistry.getInstance().getSelectCommand() && view instanceof ListBox) {
            int index = Integer.parseInt((String) ((ListBox) view).getSelectedItem().getValue());
            new SongItem(songs[index]).addCommands(CommandRegistry.getInstance().getCommands(1), this);
        }
    }

    static boolean markSimilarLoaded(SimilarSongsForm form, boolean value) {
        form.similarLoaded = true;
        return true;
    }

    static boolean markDetailsRequested(SimilarSongsForm form, boolean value) {
        form.detailsRequested = true;
        return true;
    }

    /**
     * Ignored once the wait was cancelled. A failure shows a popup; a song list becomes one row per
     * song, artist over title, and the form is shown.
     */
    static void onSimilarSongsReceived(SimilarSongsForm form, byte[] data) {
        if (form.similarLoaded) {
            return;
        }
        FireCanvas.getInstance(null).popLayer();
        Object packet = data == null ? null : PeerBoxParser.parsePacket(data);
        if (!(packet instanceof Song[])) {
            String message = packet instanceof ErrorInfo ? ((ErrorInfo) packet).getMessage()
                    : ResourceStrings.getString(299);
            FireCanvas.getInstance(null).getCurrentPanel().showPopup(message, null);
            return;
        }
        form.songs = (Song[]) packet;
        form.reset();
        ItemListBuilder builder = new ItemListBuilder();
        for (int i = 0; i < form.songs.length; i++) {
            builder.addItem(new MediaListItem(form.songs[i].getArtistName(), form.songs[i].getSongName(),
                    form.songs[i].getImageData(), "" + i, false));
        }
        builder.setCommands(form, CommandRegistry.getInstance().getSelectCommand());
        builder.buildVisuals(form, true, true);
        builder.showVisuals(form);
        form.setNeedsReset(true);
        form.resetPointer(false);
        MobilBoom.getInstance().showForm(form);
    }
}
