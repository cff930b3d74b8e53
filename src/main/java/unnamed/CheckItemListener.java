package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Keeps the English and other boxes mutually exclusive, like a pair of radio buttons.
 */
final class CheckItemListener implements ActionHandler
{
    private final SettingsScreen bookmarks;

    CheckItemListener( SettingsScreen form )
    {
        bookmarks = form;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        MediaListItem box = (MediaListItem)( (ListBox)scr ).getSelectedItem();

        // Choosing the box that is already checked does nothing, so one box always stays checked.
        if ( box.isMarked() )
            return;

        if ( box == SettingsScreen.getEnglishBox( bookmarks) )
        {
            box.setMarked( true );
            box.setImage( ImageCache.getInstance().loadImage( "/checkedbox.png" ) );

            SettingsScreen.getOtherBox( bookmarks).setMarked( false );
            SettingsScreen.getOtherBox( bookmarks).setImage( ImageCache.getInstance().loadImage( "/box.png" ) );

        }
        else
        {
            box.setMarked( true );
            box.setImage( ImageCache.getInstance().loadImage( "/checkedbox.png" ) );

            SettingsScreen.getEnglishBox( bookmarks).setMarked( false );
            SettingsScreen.getEnglishBox( bookmarks).setImage( ImageCache.getInstance().loadImage( "/box.png" ) );
        }
    }
}
