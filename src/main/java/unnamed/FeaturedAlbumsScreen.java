/*
 * Lists an artist's albums, which are fetched from the catalog client while the screen is built,
 * and dispatches the commands raised on the screen. If the fetch returns null, the constructor
 * returns at once and leaves loaded false, with no rows and no commands. On select, the controller
 * opens the home view and a worker thread is started with the selected row's index; the two static
 * getters give that worker the album array and the controller.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class FeaturedAlbumsScreen extends CatalogScreen implements ActionHandler{
    private Command selectCommand;
    private Command homeCommand;
    private Command backCommand;
    private final ScreenController listener;
    private final IdName albums[];
    private int listType;
    public boolean loaded = false;
    public long page;

    public FeaturedAlbumsScreen(CatalogClient client, ScreenController listener, IdName artist,int listType)
    {
        super(ResourceStrings.getString(17));
        loaded = false;
        this.listener = listener;
        albums = client.fetchAlbumsByArtist(artist.getId());
        if(albums == null)
        {
            return;
        } else
        {
            loaded = true;
            // page stores the artist id, not a page number.
            page = artist.getId();
            this.listType = listType;
            Logger.log((new StringBuffer()).append("featuredAlbums.length = ").append(albums.length).toString());
            for(int i = 0; i < albums.length; i++)
                addItem(albums[i].getName(), null, null);

            refresh();
            selectCommand = CommandRegistry.getInstance().getSelectCommand();
            homeCommand = CommandRegistry.getInstance().getEditCommand();
            backCommand = CommandRegistry.getInstance().getInfoCommand();
            // Only select and home are attached here; the back command is still matched in
            // onCommand whenever it arrives.
            setCommand(selectCommand);
            setCommand(homeCommand);
            return;
        }
    }

    /**
     * Commands are matched by identity. Back reshows this screen when another panel is current,
     * and otherwise navigates to the stored list type. Null opens the menu grid, and unmatched
     * commands fall through to CatalogScreen.
     */
    public final void onCommand(Command c, ListItem2 view)
    {
        if(c == backCommand)
        {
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
        if(c == homeCommand)
        {
            Logger.log("Go to Downloads");
            DownloadsTab.getInstance().selectDefaultTab();
            return;
        }
        if(c == null)
        {
            MobilBoom.getInstance().showMenuGrid();
            return;
        }
        if(c == selectCommand)
        {
            ListItem2 panel = null;
            if((panel = getSelectedItem()) instanceof ListBox)
            {
                ListBox list = (ListBox)panel;
                MediaListItem listItem = (MediaListItem)list.getSelectedItem();
                // The row value must be a numeric string, or parseInt throws
                // NumberFormatException.
                int index = Integer.parseInt((String)listItem.getValue());
                if(getEntryCount() == 0)
                    return;
                Logger.log((new StringBuffer()).append("index=").append(index).toString());
                listener.openHome();
                new ItemActionThread2(this, index).start();
            } else
            {
                Logger.log("Selected element is not listbox !");
            }
        } else{
            super.onCommand(c, view);
        }
    }

    static IdName[] getAlbums(FeaturedAlbumsScreen screen)
    {
        return screen.albums;
    }

    static ScreenController getListener(FeaturedAlbumsScreen screen)
    {
        return screen.listener;
    }
}
