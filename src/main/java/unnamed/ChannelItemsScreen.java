package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Lists the words of one criterion of a batch. Each row opens the matching page of artists.
 */
public final class ChannelItemsScreen extends CatalogScreen implements ActionHandler {

    private final Command infoCommand;
    private final Command editCommand;

    private final ScreenController navigator;
    private final EntryBatch channel;
    private final ItemInfo2 channelInfo;
    private final int itemIndex;
    // Read by PartDownloadThread only; nothing here fills it.
    private IdName[] items;

    public boolean loadedLocally = false;
    public long channelId;

    public ChannelItemsScreen(CatalogClient client, EntryBatch channel, ItemInfo2 channelInfo,
                              ItemRegistry registry, ScreenController navigator, int screenId) {
        super(channelInfo.getTitle());
        this.navigator = navigator;
        this.channel = channel;
        this.channelInfo = channelInfo;
        this.itemIndex = screenId;
        channelId = channelInfo.getSize();
        String[] words = channelInfo.getWords();
        if (words != null) {
            for (int i = 0; i < words.length; i++) {
                addItem(words[i], null, null);
            }
        }
        refresh();
        loadedLocally = true;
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
            navigator.navigateTo(itemIndex);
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
            int index = Integer.parseInt((String) ((ListBox) selected).getSelectedItem().getValue());
            navigator.openHome();
            new FetchThread2(this, index).start();
        } else {
            super.onCommand(c, view);
        }
    }

    static ScreenController getNavigator(ChannelItemsScreen screen) {
        return screen.navigator;
    }

    static EntryBatch getChannel(ChannelItemsScreen screen) {
        return screen.channel;
    }

    static ItemInfo2 getChannelInfo(ChannelItemsScreen screen) {
        return screen.channelInfo;
    }

    static int getItemIndex(ChannelItemsScreen screen) {
        return screen.itemIndex;
    }

    static IdName[] getItems(ChannelItemsScreen screen) {
        return screen.items;
    }
}
