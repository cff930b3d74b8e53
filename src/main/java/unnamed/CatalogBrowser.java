package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Lists the new releases. If the fetch returns null, the constructor returns early, leaving
 * hasItems false and no commands set.
 */
public final class CatalogBrowser extends CatalogScreen implements ActionHandler {

    private Command infoCommand;
    private Command editCommand;

    private final ScreenController listener;
    private final CatalogItem3[] items;
    public boolean hasItems = false;

    public CatalogBrowser(CatalogClient client, ScreenController controller) {
        super(ResourceStrings.getString(179));
        listener = controller;
        items = client.fetchNewReleases();
        if (items == null) {
            return;
        }
        hasItems = true;
        for (int i = 0; i < items.length; i++) {
            addItem(items[i].getName(), items[i].getName2(), items[i].getImageData());
        }
        refresh();
        Command selectCommand = CommandRegistry.getInstance().getSelectCommand();
        infoCommand = CommandRegistry.getInstance().getInfoCommand();
        editCommand = CommandRegistry.getInstance().getEditCommand();
        setCommand(selectCommand);
        setCommand(editCommand);
    }

    public final void onCommand(Command c, ListItem2 view) {
        if (c == null) {
            MobilBoom.getInstance().showMenuGrid();
            return;
        }
        if (c == infoCommand) {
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
            // The row value is its string index into items.
            int index = Integer.parseInt((String) ((ListBox) selected).getSelectedItem().getValue());
            boolean isVarious = items[index].getName2().equals("Various Artists");
            Logger.log("index=" + index);
            // Type takes priority over type2. If neither is 1, nothing is opened.
            if (items[index].getType() == 1) {
                listener.openHome();
                new BrowseThread(this, index, isVarious).start();
            } else if (items[index].getType2() == 1) {
                listener.openHome();
                new UpdateThread(this, index, isVarious).start();
            }
        } else {
            super.onCommand(c, view);
        }
    }

    static ScreenController getListener(CatalogBrowser browser) {
        return browser.listener;
    }

    static CatalogItem3[] getItems(CatalogBrowser browser) {
        return browser.items;
    }
}
