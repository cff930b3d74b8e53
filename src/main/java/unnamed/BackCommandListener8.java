/*
 * Handles the back command for an item details screen: it flags that screen as cancelled, then
 * removes the top canvas layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class BackCommandListener8 implements ActionHandler
{
    private final ItemDetailsScreen screen;

    BackCommandListener8( ItemDetailsScreen form )
    {
        screen = form;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        ItemDetailsScreen.setCancelled( screen, true );
        FireCanvas.getInstance( null ).popLayer();
    }
}
