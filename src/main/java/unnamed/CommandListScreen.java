package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * A menu with one row per command. A chosen row closes the menu, shown as a layer, and its
 * command goes to the outer listener.
 */
public class CommandListScreen extends ScrollableList implements ActionHandler {
    private ActionHandler listener;
    private final Vector pendingRows = new Vector();

    public final void addCommandItem(Command c) {
        addItem(createRow(c));
    }

    /**
     * Adds a row that clearPending removes again.
     */
    public final void addCommandEntry(Command c) {
        ImageTextPanel row = createRow(c);
        pendingRows.addElement(row);
        addItem(row);
    }

    private ImageTextPanel createRow(Command c) {
        ImageTextPanel row = new ImageTextPanel(c.getLabel());
        row.setCommand(c);
        row.setCommandListenerFor(this);
        return row;
    }

    /**
     * Removes the rows added with addCommandEntry and lays the menu out again; the selection
     * starts over on the next show.
     */
    public final void clearPending() {
        for (int i = 0; i < pendingRows.size(); i++) {
            for (int j = 0; j < items.size(); j++) {
                if (items.elementAt(j) == pendingRows.elementAt(i)) {
                    items.removeElementAt(j);
                    break;
                }
            }
        }
        pendingRows.removeAllElements();
        selectedIndex = -1;
        setNeedsReset(true);
        layout();
    }

    public void setCommandListenerFor(ActionHandler listener) {
        this.listener = listener;
    }

    public void onCommand(Command c, ListItem2 view) {
        if (screen.getCurrentPanel() != this) {
            screen.popLayer();
        }
        if (listener != null) {
            listener.onCommand(c, view);
        }
    }
}
