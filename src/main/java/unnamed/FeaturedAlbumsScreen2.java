/*
 * List screen built from a catalog fetch of albums and artists for one id. The constructor returns
 * early on a null result, leaving loaded false and albumId at -1. onCommand treats info as back or
 * redisplay and edit as downloads. Select reads the row's index, opens home and starts a
 * background thread for the chosen entry. Those threads reach the album array and router through
 * the static accessors.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class FeaturedAlbumsScreen2 extends CatalogScreen implements ActionHandler {
    private Command playCommand;
    private Command downloadsCommand;
    private Command backCommand;

    private final ScreenController router;

    private final CatalogItem3[] albums;

    public boolean loaded = false;
    /**
     * Stays -1 until a fetch succeeds, then holds the id that was fetched.
     */
    public long albumId = -1;

    public FeaturedAlbumsScreen2(CatalogClient client, ScreenController router, long albumId) {
        super(ResourceStrings.getInstance().getString(16));

        this.router = router;
        this.albums = client.fetchAlbumsAndArtists(albumId);

        if (this.albums == null) return;

        Logger.log(new StringBuffer().append("featuredAlbums.length = ").append(this.albums.length).toString());
        this.loaded = true;
        this.albumId = albumId;

        for (int i = 0; i < this.albums.length; i++) {
            addItem(this.albums[i].getName(), this.albums[i].getName2(), null);
        }
        refresh();

        // Select acts as play and info acts as back, but only edit and select are set on the
        // screen.
        this.playCommand = CommandRegistry.getInstance().getSelectCommand();
        this.backCommand = CommandRegistry.getInstance().getInfoCommand();
        this.downloadsCommand = CommandRegistry.getInstance().getEditCommand();

        setCommand(this.downloadsCommand);
        setCommand(this.playCommand);
    }

    public final void onCommand(Command cmd, ListItem2 item) {
        if (cmd == this.backCommand) {
            // Back on a screen that is not showing brings it forward; on the showing screen it
            // navigates to target 6.
            if (FireCanvas.getInstance((Display) null).getCurrentPanel() != this) {
                MobilBoom.getInstance().showForm(this);
                return;
            }
            this.router.navigateTo(6);
            return;
        }

        if (cmd == this.downloadsCommand) {
            Logger.log("Go to Downloads");
            DownloadsTab.getInstance().selectDefaultTab();
            return;
        }

        if (cmd == this.playCommand) {
            if (getEntryCount() == 0) return;

            item = getSelectedItem();
            if (!(item instanceof ListBox)) {
                Logger.log("Selected element is not listbox !");
                return;
            }
            MediaListItem row = ((ListBox) item).getSelectedItem();
            // The list entry value holds the index into the album array
            int index = Integer.parseInt((String) row.getValue());
            Logger.log(new StringBuffer().append("index=").append(index).toString());
            // Exact, case-sensitive comparison of the second name; the result is passed to
            // whichever thread starts.
            boolean equalsVariousArtists = this.albums[index].getName2().equals("Various Artists");

            // type is checked before type2; an entry with neither equal to 1 does nothing and home
            // is not opened.
            if (this.albums[index].getType() == 1) {
                // openHome runs on this thread before the worker starts.
                this.router.openHome();
                new FeaturedTrackThread(this, index, equalsVariousArtists).start();
            } else if (this.albums[index].getType2() == 1) {
                this.router.openHome();
                new ItemActionThread(this, index, equalsVariousArtists).start();
            }

            return;
        }
        super.onCommand(cmd, item);
    }

    /**
     * Static accessors let the worker threads read these private fields.
     */
    static CatalogItem3[] getAlbums(FeaturedAlbumsScreen2 screen) {
        return screen.albums;
    }

    static ScreenController getNavigator(FeaturedAlbumsScreen2 screen) {
        return screen.router;
    }
}
