/*
 * Catalog screen of featured albums fetched once in the constructor, each added as a row with its
 * two names and its image data when present. A null command returns to the menu grid, info shows
 * this panel or opens the category view, edit selects the downloads tab, and select starts a
 * ListItemThread or NetworkThread for the chosen album depending on its type flags. The selected
 * row's value is parsed as the index into the albums array, so rows must follow the fetch order.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class FeaturedAlbumsScreen3
        extends CatalogScreen implements ActionHandler {

    private Command infoCommand;
    private Command editCommand;

    private final ScreenController listener;
    private final CatalogItem3[] albums;
    /**
     * Set to true only once the fetch returns an array; callers can check it because an empty
     * fetch leaves the screen without rows or commands.
     */
    public boolean hasAlbums = false;

    public FeaturedAlbumsScreen3(CatalogClient featuredAlbums,
                                 ScreenController controller) {
        super(ResourceStrings.getInstance().getString(95));
        listener = controller;
        albums = featuredAlbums.fetchFeaturedAlbums();
        if (albums == null) {
            // With no albums the constructor stops here: no rows are added, refresh() is not
            // called, no commands are set and albums stays null.
            return;
        }
        hasAlbums = true;
        Logger.log("featuredAlbums.length = " + albums.length);
        for (int i = 0; i < albums.length; i++) {
            // Albums without image data get a row with a null image.
            if (albums[i].getImageData() == null) {
                addItem(albums[i].getName(), albums[i].getName2(), null);
            } else {
                addItem(albums[i].getName(), albums[i].getName2(),
                        albums[i].getImageData());
            }
        }
        refresh();
        Command selectCommand = CommandRegistry.getInstance()
                .getSelectCommand();
        infoCommand = CommandRegistry.getInstance().getInfoCommand();
        editCommand = CommandRegistry.getInstance().getEditCommand();
        setCommand(selectCommand);
        setCommand(editCommand);
    }

    public final void onCommand(Command c, ListItem2 view) {
        Logger.log("Featured albums panel received command");
        if (c == null) {
            MobilBoom.getInstance().showMenuGrid();
            return;
        }
        if (c == infoCommand) {
            // Info first brings this panel onto the canvas when another panel is current; only
            // when it already is does info open the category view, with null list data.
            if (FireCanvas.getInstance(null).getCurrentPanel() != this) {
                MobilBoom.getInstance().showForm(this);
            } else {
                listener.showCategory(null);
            }
            return;
        }
        if (c == editCommand) {
            DownloadsTab.getInstance().selectDefaultTab();
            return;
        }
        if (c == CommandRegistry.getInstance().getSelectCommand()) {
            if (getEntryCount() == 0) {
                return;
            }
            ListItem2 selected = getSelectedItem();
            if (!(selected instanceof ListBox)) {
                Logger.log("Selected element is not listbox !");
                return;
            }
            // The row value is a decimal index into albums; for example "0" picks the first
            // fetched album.
            int index = Integer.parseInt((String) ((ListBox) selected)
                    .getSelectedItem().getValue());
            Logger.log("Name of album is : " + albums[index].getName());
            // name2 is the album's artist; a compilation lists its songs with their artists.
            boolean isVarious = albums[index].getName2()
                    .equals("Various Artists");
            Logger.log("index=" + index);
            Logger.log("type " + albums[index].getType());
            Logger.log("type2 " + albums[index].getType2());
            // Type 1 takes precedence, so an album with both flags set uses ListItemThread; if
            // neither flag is 1 the select only logs.
            if (albums[index].getType() == 1) {
                // Home opens before the thread starts, so the fetch for the album runs in the
                // background.
                listener.openHome();
                Thread t = new ListItemThread(this, index, isVarious);
                t.start();
            } else if (albums[index].getType2() == 1) {
                listener.openHome();
                Thread t = new NetworkThread(this, index, isVarious);
                t.start();
            }
        } else {
            // Commands not matched above go to CatalogScreen's handling.
            super.onCommand(c, view);
        }
    }

    static CatalogItem3[] getAlbums(FeaturedAlbumsScreen3 screen) {
        return screen.albums;
    }

    static ScreenController getListener(FeaturedAlbumsScreen3 screen) {
        return screen.listener;
    }
}
