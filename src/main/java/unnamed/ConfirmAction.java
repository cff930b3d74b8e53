/*
 * Command handler that marks the menu grid as cancelled and only then pops the top FireCanvas
 * layer. The order is the reverse of the login handler's.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ConfirmAction implements ActionHandler {
    private final MenuGrid menuGrid;

    ConfirmAction(MenuGrid menuGrid) {
        super();
        this.menuGrid = menuGrid;
    }

    public final void onCommand(Command command, ListItem2 listitem2) {
        MenuGrid.markCancelled(menuGrid, true);
        FireCanvas.getInstance(null).popLayer();
    }

}
