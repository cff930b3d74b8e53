package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ItemListCommandListener implements ActionHandler {
    private final MediaBrowser listScreen;

    ItemListCommandListener(MediaBrowser listScreen) {
        this.listScreen = listScreen;
    }

    public final void onCommand(Command command, ListItem2 item) {
        // The layer is closed before the command is acted on, for every command.
        FireCanvas.getInstance((Display) null).popLayer();
        if (command == MediaBrowser.getRefreshCommand(listScreen)) {
            MediaBrowser.rescan(listScreen, true);
        } else if (command == CommandRegistry.getInstance().getDownloadCommand()) {
            MediaBrowser.openSelectedEntry(listScreen);
        } else if (command == MediaBrowser.getSelectItemCommand(listScreen) && MediaBrowser.getEntries(listScreen).size() > 0) {
            // The selected row's value holds its index into the entries as a string; a non-numeric
            // value throws NumberFormatException.
            MediaBrowser.getOwner(listScreen).requestUpload((MenuItem) MediaBrowser.getEntries(listScreen).elementAt(Integer.parseInt((String) ((ListBox) listScreen.getSelectedItem()).getSelectedItem().getValue())));
        }
    }
}
