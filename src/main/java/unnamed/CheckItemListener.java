/*
 * Makes the language boxes of a settings screen act as a two-way radio group. Picking a box marks
 * it and shows the checked image, while the other box is unmarked and shown empty.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CheckItemListener implements ActionHandler
{
    private final SettingsScreen screen;

    CheckItemListener( SettingsScreen form )
    {
        screen = form;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        // The handler must be attached to a ListBox whose selected row is a MediaListItem, or the
        // casts throw.
        MediaListItem box = (MediaListItem)( (ListBox)scr ).getSelectedItem();

        // Picking a box that is already marked does nothing, so the marked box can never be
        // cleared this way.
        if ( box.isMarked() )
            return;

        // Any box other than the English box counts as the other box.
        if ( box == SettingsScreen.getEnglishBox( screen) )
        {
            box.setMarked( true );
            box.setImage( ImageCache.getInstance().loadImage( "/checkedbox.png" ) );

            SettingsScreen.getOtherBox( screen).setMarked( false );
            SettingsScreen.getOtherBox( screen).setImage( ImageCache.getInstance().loadImage( "/box.png" ) );

        }
        else
        {
            box.setMarked( true );
            box.setImage( ImageCache.getInstance().loadImage( "/checkedbox.png" ) );

            SettingsScreen.getEnglishBox( screen).setMarked( false );
            SettingsScreen.getEnglishBox( screen).setImage( ImageCache.getInstance().loadImage( "/box.png" ) );
        }
    }
}
