/*
 * Opens the owning network settings form's category list on any command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ListCommandListener implements ActionHandler
{
    private final NetworkSettingsForm owner;

    ListCommandListener( NetworkSettingsForm form )
    {
        owner = form;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        NetworkSettingsForm.showCategoryList( owner );
    }
}
