/*
 * Polls every 50 ms until the shared message box exists, locks its scrolling, then polls until it
 * reports ready. It then shows the owning inbox through that box, unless the inbox is already
 * loaded.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

final class ConnectionWaiter implements Runnable
{
    private final MessageInbox owner;

    ConnectionWaiter( MessageInbox screen )
    {
        this.owner = screen;
    }

    public final void run()
    {
        do
        {
            try
            {
                // Interruptions are swallowed, so only the null check ends this loop.
                Thread.sleep( 50 );
            }
            catch ( Exception e )
            {}
        }
        while ( MobilBoom.getInstance().getMessageBox() == null );

        // Scrolling is locked before the readiness wait, so the lock is already in place when the
        // form is shown.
        MobilBoom.getInstance().getMessageBox().lockScroll( true );

        while ( !MobilBoom.getInstance().getMessageBox().isReady() )
        {
            try
            {
                Thread.sleep( 50 );
            }
            catch ( Exception e )
            {}
        }

        if (!MessageInbox.isLoaded(owner))
            MobilBoom.getInstance().getMessageBox().showForm( owner );
    }
}
