/*
 * Handles commands for one list screen: only the registry's info command acts, and it shows form 2
 * for the held screen; every other command is ignored.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class BackCommandListener2 implements ActionHandler {
    private final ListScreen screen;

    BackCommandListener2(StoreController controller, ListScreen listscreen)
    {
        screen = listscreen;
    }

    public final void onCommand(Command c,ListItem2 panel)
    {
        if(c == CommandRegistry.getInstance().getInfoCommand())
            MobilBoom.showForm(screen, 2);
    }
}
