package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Lists the bonus new releases. hasItems stays false, and no commands are set, when the fetch
 * returns null.
 */
public final class CatalogScreen2 extends CatalogScreen implements ActionHandler {
    private Command infoCommand;
    private Command editCommand;
    private final ScreenController listener;
    private final CatalogItem3[] items;
    public boolean hasItems = false;

    public CatalogScreen2(CatalogClient client, ScreenController listener) {
        super(ResourceStrings.getString(179));
        this.listener = listener;

        items = client.fetchBonusNewReleases();
        if (items == null) {
            return;
        }
        hasItems = true;
        for (int i = 0; i < items.length; i++) {
            addItem(items[i].getName(), items[i].getName2(), items[i].getImageData());
        }
        refresh();

        Command select = CommandRegistry.getInstance().getSelectCommand();
        infoCommand = CommandRegistry.getInstance().getInfoCommand();
        editCommand = CommandRegistry.getInstance().getEditCommand();
        setCommand(select);
        setCommand(editCommand);
    }

    public final void onCommand(Command command, ListItem2 item) {
        if (command == null) {
            MobilBoom.getInstance().showMenuGrid();
        } else if (command == infoCommand) {
            if (FireCanvas.getInstance(null).getCurrentPanel() != this) {
                MobilBoom.getInstance().showForm(this);
            } else {
                listener.showSecondCategory(null);
            }
        } else if (command == editCommand) {
            DownloadsTab.getInstance().selectDefaultTab();
        } else if (command == CommandRegistry.getInstance().getSelectCommand()) {
            if (getEntryCount() == 0) {
                return;
            }
            ListItem2 current = getSelectedItem();
            if (!(current instanceof ListBox)) {
                Logger.log("Selected element is not listbox !");
                return;
            }
            MediaListItem row = ((ListBox) current).getSelectedItem();
            int selected = Integer.parseInt((String) row.getValue());

            Song song = new Song();
            song.setSongIndex(items[selected].getId2());
            SongItem songItem = new SongItem(song);
            songItem.markComplete(true);
            songItem.addCommands(CommandRegistry.getInstance().getCommands(listener.secondTabActive ? 100 : 1), this);
        } else {
            super.onCommand(command, item);
        }
    }
}
