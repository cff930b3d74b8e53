/*
 * Lists the hot-pick entries returned by a catalog client and turns a selection into a song item,
 * using a command set that depends on the parent controller's tab state. The constructor fills the
 * rows and sets the select and back commands. onCommand dispatches on the command's identity and
 * passes anything it does not recognise to the superclass.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class GenreListScreen extends CatalogScreen implements ActionHandler
{
    private Command okCommand;
    private Command backCommand;
    /**
     * Supplies secondTabActive, which picks the command set, and showSecondCategory for the info
     * command.
     */
    private final ScreenController parentListener;
    /**
     * Indexed by the parsed value of the selected row.
     */
    private final CatalogItem3[] genres;
    /**
     * Stays false when the catalog returns null. The constructor then returns before adding any
     * rows or commands.
     */
    public  boolean hasGenres = false;

    public GenreListScreen( CatalogClient catalog, ScreenController parentListener )
    {
        super( ResourceStrings.getString( 136 ) );
        this.parentListener = parentListener;

        genres = catalog.fetchHotPicks();
        if (genres == null)
            return;
        hasGenres = true;
        for( int i = 0; i < genres.length; i++ )
        {
            if ( genres[i].getImageData() == null )
                addItem( genres[i].getName(), genres[i].getName2(), null );
            else
                addItem( genres[i].getName(), genres[i].getName2(), genres[i].getImageData() );
        }

        refresh();

        Command select = CommandRegistry.getInstance().getSelectCommand();
        // The info command is kept for comparison in onCommand but is not set on this screen; only
        // select and back are.
        okCommand   = CommandRegistry.getInstance().getInfoCommand();
        backCommand = CommandRegistry.getInstance().getEditCommand();

        setCommand( select );
        setCommand( backCommand );
    }

    public final void onCommand( Command command, ListItem2 item )
    {
        int selected;

        // A null command leaves for the menu grid.
        if ( command == null )
            MobilBoom.getInstance().showMenuGrid();
        else if ( command == okCommand )
        {
            // The info command first brings this screen to the front. Once it is the current
            // panel, the same command asks the parent to show the second category.
            if ( FireCanvas.getInstance( null ).getCurrentPanel() != this )
                MobilBoom.getInstance().showForm( this );
            else
            {
                parentListener.showSecondCategory( null );
            }
        }
        else if ( command == backCommand )
            DownloadsTab.getInstance().selectDefaultTab();
        else if ( command == CommandRegistry.getInstance().getSelectCommand() )
        {
            // An empty list has no selection to act on.
            if ( getEntryCount() == 0 )
                return;

            ListItem2 current = getSelectedItem();
            Command[] commandSet;

            if ( !( current instanceof ListBox ) )
            {
                Logger.log( "Selected element is not listbox !" );
                return;
            }

            MediaListItem row = ( (ListBox) current ).getSelectedItem();
            // The row value must be a decimal string that indexes genres, or parseInt or the array
            // access throws. For example, the value "2" picks genres[2].
            selected = Integer.parseInt( (String) row.getValue() );

            Logger.log( "index=" + selected );

            Logger.log( "type " + genres[selected].getType() );
            Logger.log( "type2 " + genres[selected].getType2() );

            Song song = new Song();
            song.setSongIndex( genres[selected].getId2() );

            SongItem songItem = new SongItem( song );
            songItem.markComplete( true );

            // selected is reused here: from now on it holds the command-set id, which is 1, or 100
            // when the parent's second tab is active.
            selected = 1;
            if ( parentListener.secondTabActive )
                selected = 100;

            commandSet = CommandRegistry.getInstance().getCommands( selected );
            songItem.addCommands( commandSet, this );
        }
        else
            super.onCommand( command, item );
    }
}
