package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Listener for commands invoked on a view.
 */
public interface ActionHandler {
    /**
     * Called when a <code>Command</code> has been invoked.
     *
     * @param c the command
     * @param view the view the command belongs to
     */
    void onCommand(Command c, ListItem2 view);
}
