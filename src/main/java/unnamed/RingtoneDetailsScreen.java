/*
 * Shows a ringtone's details. show either fetches them first or builds the form at once when the
 * ringtone already holds them. A fetch starts a background waiting task and a network request, and
 * the reply reaches handleDetailsData. The screen stays its superclass's command handler and
 * forwards any command it does not handle to the outer handler set through setCommandListenerFor.
 * Caller commands collected by addCommand appear in a separate list opened by the details command,
 * while the purchase menu in the form routes its choice through the select branch.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class RingtoneDetailsScreen extends ListScreen implements ActionHandler
{
    private final Ringtone ringtone;
    /**
     * Built on the first details command and reused afterwards, so commands added later do not
     * appear in it.
     */
    private CommandListScreen detailsForm;
    private final Vector commands;
    /**
     * Set to false when a fetch starts and to true by markLoaded. handleDetailsData only shows the
     * form while it is still false.
     */
    private boolean detailsLoaded = false;
    private ActionHandler listener;
    /**
     * Shared by all instances and loaded once, on the first build.
     */
    private static Image icon;

    public RingtoneDetailsScreen( Ringtone tone )
    {
        ringtone = tone;

        setCommand( CommandRegistry.getInstance().getDetailsCommand() );
        setCommand( CommandRegistry.getInstance().getInfoCommand() );

        commands = new Vector();

        // super is called explicitly because this class overrides setCommandListenerFor to store
        // the outer handler instead.
        super.setCommandListenerFor( this );
    }

    public final void addCommand( Command command )
    {
        // Back and buy are left out of the list; buy can still be offered by the purchase menu
        // built in buildForm.
        if ( command != CommandRegistry.getInstance().getBackCommand() &&
             command != CommandRegistry.getInstance().getBuyCommand() )
            commands.addElement( command );
    }

    public final void setCommandListenerFor( ActionHandler h )
    {
        listener = h;
    }

    public final void onCommand( Command command, ListItem2 item )
    {
        Logger.log( "Ringtone details command received" );

        if ( command == CommandRegistry.getInstance().getDetailsCommand() )
        {
            if ( detailsForm == null )
            {
                detailsForm = new CommandListScreen();
                detailsForm.setCommandListenerFor( this );

                for ( int i = 0; i < commands.size(); i++ )
                    detailsForm.addCommandItem( ( (Command) commands.elementAt( i ) ) );

                // A selected ringtone also gets the exit command, which leads to the delete
                // confirmation below.
                if ( ringtone.isSelected() )
                {
                    detailsForm.addCommandItem(
                        CommandRegistry.getInstance().getExitCommand() );
                }
            }

            FireCanvas.getInstance( null ).setPanel( detailsForm );
        }
        else if ( command == CommandRegistry.getInstance().getExitCommand() )
            DownloadsTab.getInstance().confirmDelete();
        else if ( command == CommandRegistry.getInstance().getSelectCommand() )
            listener.onCommand( ( (PagedMenu) item ).getSelectedCommand(), item );
        else
        if ( listener != null )
            listener.onCommand( command, item );
    }

    public final void show()
    {
        if ( !ringtone.isDetailsLoaded() )
        {
            // Reset so that the reply handler shows the form, unless markLoaded runs first.
            detailsLoaded = false;
            // The background task receives this screen and is started before the request goes out.
            MobilBoom.getInstance().runInBackground( new ConfirmCommandListener3( this ) );
            NetworkUtil.fetchVideoDetails( new RingtoneDetailsHandler(this),
                                         ringtone.getId(), "/ringtones" );
        }
        else
        {
            buildForm();
            MobilBoom.getInstance().showForm( this );
        }
    }

    private void buildForm()
    {
        reset();

        // With no caller commands, the command bar is cleared and only the info command is set
        // again, so the details command is not offered.
        if ( commands.size() == 0 )
        {
            clearCommands();
            setCommand( CommandRegistry.getInstance().getInfoCommand() );
        }

        String minutes = null;
        String seconds = null;

        // An empty panel is used when the label is null or empty.
        if ( ringtone.getLabel() == null || ringtone.getLabel().equals( "" ) )
            addItem( new ImageTextPanel( "" ) );
        else
            addItem( new ImageTextPanel( ringtone.getLabel() ) );

        String size    = ListItem.formatSize( ringtone.getSize() );
        String artist     = ringtone.getArtist();
        long duration = ringtone.getDurationSeconds();
        String bought = null;

        if ( icon == null )
            icon = ImageCache.getInstance().loadImage( "/ringtone_com.png" );
        addItem( new ImageTextPanel( icon, artist ) );

        // For example, 125 seconds gives minutes 2 and seconds 05, shown as 2:05. At 0, both stay
        // null and the duration line below shows null:null.
        if ( duration > 0L )
        {
            long min = duration / 60L;
            long sec = duration % 60L;

            minutes = "" + min;

            if ( sec < 10L )
                seconds = "0" + sec;
            else
                seconds = "" + sec;
        }

        // An empty product field for the getSequence value means no purchase menu, with resource
        // string 189 as the bought text. Otherwise the field itself is shown, and a one-item menu
        // offers download-all for a selected ringtone or buy for any other.
        if ( ( bought = BillingManager.getProductField(  ringtone.getSequence() ) ).equals( "" ) )
            bought = ResourceStrings.getString( 189 );
        else
        {
            PagedMenu menu = new PagedMenu();

            if ( ringtone.isSelected() )
                menu.addItem( ResourceStrings.getString( 206 ), CommandRegistry.getInstance().getDownloadAllCommand() );
            else
                menu.addItem( ResourceStrings.getString( 40), CommandRegistry.getInstance().getBuyCommand() );

            menu.setCommandListenerFor( this );
            menu.setExitFlags( true, true );
            menu.setCommand( CommandRegistry.getInstance().getSelectCommand() );
            addItem( menu );
        }

        addItem( new ImageTextPanel( ringtone.getTitle() ) );

        addItem( new ImageTextPanel( ResourceStrings.getString( 216 ) + ": " + bought ) );
        addItem( new ImageTextPanel( ResourceStrings.getString( 267 ) + size ) );
        addItem( new ImageTextPanel(
            ResourceStrings.getString( 74 ) + " " + minutes + ":" + seconds + " " + ResourceStrings.getString( 172 ) ) );
        addItem( new ImageTextPanel( ResourceStrings.getString( 75 ) +
                                      ResourceStrings.getString( 101 ) ) );
    }

    /**
     * Ignores state: it always sets detailsLoaded and returns true.
     */
    static boolean markLoaded( RingtoneDetailsScreen screen, boolean state )
    {
        screen.detailsLoaded = true;
        return true;
    }

    static void handleDetailsData( RingtoneDetailsScreen screen, byte[] data )
    {
        byte[] bytes = data;
        RingtoneDetailsScreen owner = screen;
        // The top layer is popped before parsing, whatever the outcome.
        FireCanvas.getInstance( null ).popLayer();

        Object obj = PeerBoxParser.parsePacket( bytes );

        // A missing or error reply is only logged, leaving the ringtone without details and the
        // form unbuilt.
        if ( bytes == null ||
             ( obj instanceof ErrorInfo ) )
        {
            Logger.log( "Error in details receiving " );
        }
        else
        {
            // Any other reply must be an ItemList whose first item is a Ringtone.
            ItemList list = (ItemList)obj;

            if ( list.items == null ||
                 list.items.length < 1 )
            {
                Logger.log( "Empty details is received ! " );
            }
            else
            {
                // Only the first item is merged. The loaded mark then makes later show calls skip
                // the fetch.
                owner.ringtone.addChild( (Ringtone) list.items[0] );
                owner.ringtone.markDetailsLoaded( true );

                owner.buildForm();
                // The form is shown only if markLoaded has not run since show started the fetch.
                if ( !owner.detailsLoaded )
                    MobilBoom.getInstance().showForm( owner );
            }
        }
    }
}
