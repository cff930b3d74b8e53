/*
 * Catalog screen listing the titles of one entry batch and routing its commands. A null command
 * goes back to the menu grid, the info command opens a category view chosen by catalog id, the
 * edit command selects the default downloads tab, and select starts a DownloadThread for the
 * chosen entry after opening home. The selected row's value is parsed as an index into the batch's
 * entries, so rows and entries must stay in the same order. The static getters expose the fields
 * to code that holds a reference to the screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class AlbumListScreen
        extends CatalogScreen implements ActionHandler {

    private final Command infoCommand;
    private final Command editCommand;

    private final ScreenController screenListener;
    private final ItemRegistry listData;
    private final EntryBatch albumList;
    private final int listIndex;

    public AlbumListScreen(CatalogClient catalog, EntryBatch albumList,
                           ItemRegistry listData,
                           ScreenController listener, int index) {
        super(CatalogClient.getCategoryName(albumList.getCatalogId()));
        screenListener = listener;
        this.albumList = albumList;
        this.listData = listData;
        listIndex = index;
        if (albumList != null) {
            ItemInfo2[] items = albumList.getEntries();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    // Each title is added with no subtitle and no image. onCommand later reads a
                    // row's value as an index into this same entries array.
                    addItem(items[i].getTitle(), null, null);
                }
            }
        }
        refresh();
        Command selectCommand = CommandRegistry.getInstance()
                .getSelectCommand();
        infoCommand = CommandRegistry.getInstance().getInfoCommand();
        editCommand = CommandRegistry.getInstance().getEditCommand();
        // Only select and edit are set on the screen; infoCommand is kept so onCommand can compare
        // against it.
        setCommand(selectCommand);
        setCommand(editCommand);
    }

    public final void onCommand(Command c, ListItem2 view) {
        // A null command leads back to the menu grid rather than being passed on.
        if (c == null) {
            MobilBoom.getInstance().showMenuGrid();
            return;
        }
        if (c == infoCommand) {
            // Catalog ids 5 and 6 go to the second category view and any other id goes to the
            // first; both receive the shared list data.
            if (albumList.getCatalogId() == 5 ||
                    albumList.getCatalogId() == 6) {
                screenListener.showSecondCategory(listData);
            } else {
                screenListener.showCategory(listData);
            }
            return;
        }
        if (c == editCommand) {
            DownloadsTab.getInstance().selectDefaultTab();
            return;
        }
        if (c == CommandRegistry.getInstance().getSelectCommand()) {
            // An empty list has nothing to select, so the command is ignored.
            if (getEntryCount() == 0) {
                return;
            }
            ListItem2 selected = getSelectedItem();
            // Only a ListBox row carries a selected MediaListItem whose value can be read.
            if (!(selected instanceof ListBox)) {
                Logger.log("Selected element is not listbox !");
                return;
            }
            ListBox listBox = (ListBox) selected;
            MediaListItem listItem = (MediaListItem) listBox
                    .getSelectedItem();
            // The value is a decimal string, so "2" picks getEntries()[2]; a non-numeric value
            // would throw NumberFormatException here.
            int index = Integer.parseInt((String) listItem
                    .getValue());

            Logger.log("index=" + index);
            final ItemInfo2 wpItem = albumList
                    .getEntries()[index];
            // Home opens first; the download then runs on its own thread so this handler returns
            // at once.
            screenListener.openHome();
            Thread t = new DownloadThread(this, wpItem);
            t.start();
        } else {
            // Commands not matched above fall through to CatalogScreen's handling.
            super.onCommand(c, view);
        }
    }

    static EntryBatch getAlbumList(AlbumListScreen screen) {
        return screen.albumList;
    }

    static ItemRegistry getListData(AlbumListScreen screen) {
        return screen.listData;
    }

    static ScreenController getScreenListener(AlbumListScreen screen) {
        return screen.screenListener;
    }

    static int getListIndex(AlbumListScreen screen) {
        return screen.listIndex;
    }
}
