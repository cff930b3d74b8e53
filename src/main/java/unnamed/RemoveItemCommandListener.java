/*
 * Deletes the selected phone number from an SMS sender form. It removes the number from the form's
 * list and from the menu, lays out the menu again, and clears the menu's pending state once no
 * numbers remain.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class RemoveItemCommandListener implements ActionHandler
{
    private final SmsSenderForm owner;

    RemoveItemCommandListener( SmsSenderForm form )
    {
        owner = form;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        // The item passed in must be a PagedMenu.
        PagedMenu menu = (PagedMenu)scr;
        SmsSenderForm.getNumbers( owner).removeElement( menu.getSelectedText() );
        menu.removeItem( menu.getSelectedText() );
        owner.layoutItem( menu );
        if ( SmsSenderForm.getNumbers( owner).size() == 0 )
            SmsSenderForm.getMenu( owner).clearPending();
    }
}
