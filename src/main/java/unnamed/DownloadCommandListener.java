/*
 * Reacts to a command on a catalog item. The top layer is always closed first, and only the upload
 * command goes further: it spends a bonus point, registers the bonus and opens the item, or shows
 * an error popup when no point could be spent.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class DownloadCommandListener implements ActionHandler
{
    private final ListItem target;

    DownloadCommandListener( ListItem item )
    {
        target = item;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        FireCanvas.getInstance( null ).popLayer();

        if ( c == CommandRegistry.getInstance().getUploadCommand() )
        {
            if ( BillingManager.consumeBonusPoint() )
            {
                // The target must implement CatalogItem2. Its id and a count of 1 are sent, with
                // an EmptyByteHandler as the callback.
                NetworkUtil.registerBonus( new EmptyByteHandler( this ), ( (CatalogItem2) target).getId(), 1 );
                SearchResultHandler2.openItem( target, true );
            }
            else
            {
                FireCanvas.getInstance( null ).getCurrentPanel().showPopup(
                               ResourceStrings.getString( 184 ), null );
            }
        }
    }
}
