/*
 * Keeps a single, lazily created queue of chat messages with the newest first, and feeds the
 * subject of the head message to a tab bar. Messages of type 100 are handled as one pinned entry
 * that never expires and is never dequeued. Other messages are dropped on arrival if already
 * expired, and pruned later by removeExpired. Each change tells the listener to refresh its title,
 * except when selectCurrent finds the queue empty.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

public final class MessageQueue
{
    private static MessageQueue instance;
    private final PriorityQueue queue;
    private TabBar listener;
    /**
     * The first type-100 message received; later type-100 messages only overwrite its subject.
     */
    private ChatMessage pinned;

    private MessageQueue()
    {
        queue = new PriorityQueue();
    }

    public final void setListener( TabBar handler )
    {
        listener = handler;
    }

    public static MessageQueue getInstance()
    {
        if ( instance == null )
            instance = new MessageQueue();
        return instance;
    }

    public final void enqueue( ChatMessage msg )
    {
        // Ordinary messages are weighted by their date in milliseconds, so newer ones sort first.
        // For example, dates 300 and 500 queue as 500, then 300.
        if ( msg.getType() != 100 )
        {
            Calendar now = Calendar.getInstance();
            if ( now.getTime().getTime() > msg.getExpiry().getTime() )
                Logger.log( "Message expired ! Skiping: " + msg.getSubject() );
            else
                queue.add( msg, msg.getDate().getTime() );
        }
        else if (pinned == null)
        {
            pinned = msg;
            // Weight 1 places the pinned entry after every entry whose weight is 1 or more, which
            // in practice means behind all dated messages.
            queue.add( msg, 1 );
        }
        else
            pinned.setSubject( msg.getSubject() );

        if ( listener != null )
            listener.refreshTitle();
    }

    public final String currentText()
    {
        // An empty queue shows resource string 187 instead of a subject.
        if ( queue.size() == 0 )
            return ResourceStrings.getString( 187 );
        else
            return ( (ChatMessage) queue.peek() ).getSubject();
    }

    public final void selectCurrent()
    {
        // With nothing queued, selection only refreshes the browse view and skips the title
        // refresh below.
        if ( queue.size() == 0 )
        {
            MainMenu.getInstance().refreshBrowse();
            return;
        }
        else
        {
            ChatMessage msg = (ChatMessage) queue.peek();
            Logger.log( "Message selected: " + msg.getSubject() );

            if ( msg.getType() != 100 )
            {
                // The head is removed before it is shown, so the title refreshed below already
                // reflects the next message.
                queue.poll();
                msg.show( MobilBoom.getInstance().getMessageBox(), false, false,
                           FireCanvas.getInstance( null ).getCurrentPanel() );
                msg.markRead( false );
                MobilBoom.getInstance().getMessageBox().getSelection();
            }
            else
            {
                // The pinned entry stays queued; selecting it records the current panel as the
                // return screen and refreshes browsing.
                MobilBoom.getInstance().setReturnScreen(
                    FireCanvas.getInstance( null ).getCurrentPanel() );
                MainMenu.getInstance().refreshBrowse();
            }
        }

        if ( listener != null )
            listener.refreshTitle();
    }

    public final void removeExpired()
    {
        Enumeration enumeration = queue.elements();
        long now = Calendar.getInstance().getTime().getTime();
        Vector expired = new Vector();

        while ( enumeration.hasMoreElements() )
        {
            TimedValue val = (TimedValue) enumeration.nextElement();
            // Type-100 entries are never pruned. An entry counts as expired only when its expiry
            // is strictly before now.
            if ( ( (ChatMessage) val.value ).getType() != 100 &&
                 ( (ChatMessage) val.value ).getExpiry().getTime() < now )
            {
                expired.addElement( val );
                Logger.log( "Message expired: " + ( (ChatMessage) val.value ).getSubject() );
            }
        }

        // removed after the walk so the enumeration does not skip entries
        for ( int i = 0; i < expired.size(); i++ )
            queue.remove( (TimedValue) expired.elementAt( i ) );

        if ( listener != null )
            listener.refreshTitle();
    }
}
