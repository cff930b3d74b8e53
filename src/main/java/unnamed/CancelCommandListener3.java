/*
 * Closes the top canvas layer on any command, whatever command or item is passed in.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CancelCommandListener3 implements ActionHandler
{
    private final StoreController owner;

    CancelCommandListener3( StoreController controller )
    {
        owner = controller;
    }

    public final void onCommand( Command c, ListItem2 scr )
    {
        FireCanvas.getInstance( null ).popLayer();
    }
}
