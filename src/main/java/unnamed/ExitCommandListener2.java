package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ExitCommandListener2
        implements ActionHandler
{

    ExitCommandListener2()
    {
    }

    /**
     * Marks the detail load cancelled before removing the top layer.
     */
    public final void onCommand(Command command, ListItem2 source) {
        DetailLoader.markCancelled(true);
        FireCanvas.getInstance((Display) null).popLayer();
    }
}
