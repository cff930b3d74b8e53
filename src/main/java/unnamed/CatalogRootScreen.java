package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Root of a catalog tab: one row per section of the catalog, then the tab's fixed rows (new
 * releases and top charts on the first tab, purchases on the second). Each row opens on its own
 * thread after the wait popup is shown.
 */
public final class CatalogRootScreen extends CatalogScreen implements ActionHandler {
    private final Command infoCommand;
    private final Command editCommand;

    private final ScreenController navigator;
    private final ItemRegistry catalog;
    private final Vector sections;
    private final boolean secondTab;

    public CatalogRootScreen(CatalogClient client, ItemRegistry catalog, ScreenController navigator) {
        super(ResourceStrings.getString(navigator.secondTabActive ? 33 : 173));
        this.navigator = navigator;
        this.catalog = catalog;
        this.secondTab = navigator.secondTabActive;
        sections = catalog.getPrimaryItems();
        for (int i = 0; i < sections.size(); i++) {
            addItem(CatalogClient.getCategoryName(((ItemInfo) sections.elementAt(i)).getItemId()), null, null);
        }
        if (!secondTab) {
            addItem(ResourceStrings.getString(179), null, null);
            addItem(ResourceStrings.getString(95), null, null);
        } else {
            addItem(ResourceStrings.getString(136), null, null);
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
                MobilBoom.getInstance().showMenuGrid();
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
            // The row value is its string index: sections first, then the fixed rows.
            int index = Integer.parseInt((String) ((ListBox) selected).getSelectedItem().getValue());
            navigator.openHome();
            if (index >= sections.size()) {
                index -= sections.size();
                if (secondTab) {
                    new BackgroundStarter(this).start();
                } else if (index == 0) {
                    new PlaybackThread(this).start();
                } else {
                    new WorkerThread(this).start();
                }
                return;
            }
            long id = ((ItemInfo) sections.elementAt(index)).getItemId();
            // The threads look the section up again by its label.
            String label = CatalogClient.getCategoryName(id);
            if (id == 2L) {
                new FetchThread3(this, label).start();
            } else if (id == 6L) {
                new SongLookupThread(this, label).start();
            } else {
                new BackgroundRequest(this, label).start();
            }
        } else {
            super.onCommand(c, view);
        }
    }

    static ScreenController getNavigator(CatalogRootScreen screen) {
        return screen.navigator;
    }

    static ItemRegistry getCatalog(CatalogRootScreen screen) {
        return screen.catalog;
    }

    /**
     * Tells the user that the details could not be loaded.
     */
    static void showInfoAlert() {
        FireCanvas.getInstance(null).getCurrentPanel().showPopup(ResourceStrings.getString(299), null);
    }

    /**
     * Tells the user that the item has no price and cannot be bought now.
     */
    static void showErrorAlert() {
        FireCanvas.getInstance(null).getCurrentPanel().showPopup(ResourceStrings.getString(65), null);
    }
}
