/*
 * Lists the artists of one catalog section and dispatches the screen's commands. The artists are
 * fetched in the constructor with a fixed criterion of 1 and the given critId as the page. A null
 * fetch leaves loaded false, leaves page and catalogId at -1, and sets no rows or commands. On
 * select, the list type picks one of three worker threads; each is started with the row index
 * after the controller opens the home view. The static getters give those workers the array, the
 * controller and the list type.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class FeaturedSectionScreen extends CatalogScreen implements ActionHandler{
    private Command selectCommand;
    private Command homeCommand;
    private Command backCommand;
    private final ScreenController listener;
    private final IdName albums[];
    private final int listType;
    public boolean loaded = false;
    /**
     * A value of -1 in page and catalogId means no section was loaded.
     */
    public long page = -1L;
    public long catalogId = -1L;

    public FeaturedSectionScreen(CatalogClient client, ScreenController listener, ItemInfo section,long critId, int listType)
    {
        super(ResourceStrings.getString(26));
        this.listener = listener;
        this.listType = listType;
        // The log labels the constant 1 as critId and the critId argument as page, matching the
        // order of arguments in the fetch below.
        Logger.log((new StringBuffer()).append("section.getCatalogId() = ").append(section.getItemId()).append("; critId = ").append(1).append("; page = ").append(critId).toString());
        albums = client.fetchArtists(section.getItemId(), 1L, critId);
        if(albums == null)
        {
            return;
        } else
        {
            loaded = true;
            page = critId;
            catalogId = section.getItemId();
            Logger.log((new StringBuffer()).append("featuredAlbums.length = ").append(albums.length).toString());
            for(int i = 0; i < albums.length; i++)
            {
                addItem(albums[i].getName(), null, null);
                Logger.log((new StringBuffer()).append("").append(i).append(albums[i].getName()).toString());
            }

            refresh();
            selectCommand = CommandRegistry.getInstance().getSelectCommand();
            homeCommand = CommandRegistry.getInstance().getEditCommand();
            backCommand = CommandRegistry.getInstance().getInfoCommand();
            setCommand(selectCommand);
            setCommand(homeCommand);
            return;
        }
    }

    public final void onCommand(Command c, ListItem2 view)
    {
        // A null command opens the menu grid; the others are matched by identity against the
        // registry's instances.
        if(c == null)
        {
            MobilBoom.getInstance().showMenuGrid();
            return;
        }
        if(c == homeCommand)
        {
            DownloadsTab.getInstance().selectDefaultTab();
            return;
        }
        if(c == backCommand)
        {
            // Back reshows this screen when another panel is current, and otherwise navigates to
            // the stored list type.
            if(FireCanvas.getInstance((Display)null).getCurrentPanel() != this)
            {
                MobilBoom.getInstance().showForm(this);
                return;
            } else
            {
                listener.navigateTo(listType);
                return;
            }
        }
        if(c == selectCommand)
        {
            // An empty list returns before the selection is read, so no row value is parsed.
            if(getEntryCount() == 0)
                return;
            ListItem2 panel = null;
            if((panel = getSelectedItem()) instanceof ListBox)
            {
                ListBox list = (ListBox)panel;
                MediaListItem listItem = (MediaListItem)list.getSelectedItem();
                int index = Integer.parseInt((String)listItem.getValue());
                Logger.log((new StringBuffer()).append("index=").append(index).toString());
                // List types 17 and 7 each get their own worker, and any other value falls through
                // to ItemLoaderThread; every branch calls openHome first.
                if(listType == 17)
                {
                    listener.openHome();
                    new FileActionThread(this, index).start();
                } else
                if(listType == 7)
                {
                    listener.openHome();
                    new ItemRefreshThread(this, index).start();
                } else
                {
                    listener.openHome();
                    new ItemLoaderThread(this, index).start();
                }
            } else
            {
                Logger.log("Selected element is not listbox !");
            }
        } else{
            super.onCommand(c, view);
        }
    }

    static IdName[] getAlbums(FeaturedSectionScreen screen)
    {
        return screen.albums;
    }

    static ScreenController getListener(FeaturedSectionScreen screen)
    {
        return screen.listener;
    }

    static int getListType(FeaturedSectionScreen screen)
    {
        return screen.listType;
    }
}
