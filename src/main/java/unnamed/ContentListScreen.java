/*
 * List screen filled at construction from a catalog fetch of songs and albums for one item id. If
 * the fetch returns null the constructor stops early, leaving loaded false and no commands set.
 * onCommand sends a null command to the menu grid, the info command to navigation or redisplay,
 * the edit command to downloads, and the registry's select command to building a song item for the
 * chosen row. Other commands go to the superclass.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class ContentListScreen extends CatalogScreen implements ActionHandler {
    private Command selectCommand;
    private Command downloadsCommand;

    private final ScreenController router;

    private final CatalogItem3[] items;

    /**
     * Set true only when the fetch returned an array; callers can check it to tell an empty screen
     * from a failed one.
     */
    public boolean loaded = false;

    public ContentListScreen(CatalogClient client, ScreenController router, long itemId) {
        super(ResourceStrings.getInstance().getString(17));

        this.router = router;

        this.items = client.fetchBonusSongsAndAlbums(itemId, 0L);
        if (this.items == null) return;

        this.loaded = true;

        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].getImageData() == null) {
                addItem(this.items[i].getName(), this.items[i].getName2(), null);
            } else {
                addItem(this.items[i].getName(), this.items[i].getName2(), this.items[i].getImageData());
            }
        }
        // Called once after all rows are added rather than per row.
        refresh();

        Command selectButton = CommandRegistry.getInstance().getSelectCommand();

        // The info command is kept in selectCommand, while the registry's own select command is
        // compared directly in onCommand.
        this.selectCommand = CommandRegistry.getInstance().getInfoCommand();
        this.downloadsCommand = CommandRegistry.getInstance().getEditCommand();

        // Only select and edit are set on this screen; the info command is still handled when it
        // is delivered.
        setCommand(selectButton);
        setCommand(this.downloadsCommand);
    }

    public final void onCommand(Command cmd, ListItem2 item) {
        if (cmd == null) {
            MobilBoom.getInstance().showMenuGrid();
            return;
        }
        if (cmd == this.selectCommand) {
            // Info on the visible screen navigates to target 9; otherwise this screen is shown
            // first.
            if (FireCanvas.getInstance((Display) null).getCurrentPanel() == this) {
                this.router.navigateTo(9);
                return;
            }
            MobilBoom.getInstance().showForm(this);
            return;
        }
        if (cmd == this.downloadsCommand) {
            DownloadsTab.getInstance().selectDefaultTab();
            return;
        }
        if (cmd == CommandRegistry.getInstance().getSelectCommand()) {
            // An empty list has nothing to select.
            if (getEntryCount() == 0) return;

            item = getSelectedItem();
            if (!(item instanceof ListBox)) {
                Logger.log("Selected element is not listbox !");
                return;
            }
            MediaListItem row = ((ListBox) item).getSelectedItem();
            // The list entry value holds the index into the item array
            int index = Integer.parseInt((String) row.getValue());
            Logger.log(new StringBuffer().append("index=").append(index).toString());
            Logger.log(new StringBuffer().append("type ").append(this.items[index].getType()).toString());
            Logger.log(new StringBuffer().append("type2 ").append(this.items[index].getType2()).toString());

            Song songModel = new Song();
            // Only the entry's second id is copied into the song model.
            songModel.setSongIndex(this.items[index].getId2());

            SongItem listItem = new SongItem(songModel);
            listItem.markComplete(true);
            // Commands from registry group 100 are attached with this screen as their handler.
            listItem.addCommands(CommandRegistry.getInstance().getCommands(100), this);

            return;
        }
        super.onCommand(cmd, item);
    }
}
