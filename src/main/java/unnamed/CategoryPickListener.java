package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class CategoryPickListener implements ActionHandler {
    private final ImageTextPanel owner;


    CategoryPickListener(ImageTextPanel o) {
        owner = o;
    }

    public final void onCommand(Command c, ListItem2 th) {
        // Only the pick command applies the choice; every command pops the layer.
        if(c == ImageTextPanel.getPickCommand(owner)) {

            ListBox cb = (ListBox) th;
            
            // The index is stored before the text is updated, so both come from the same
            // selection.
            ImageTextPanel.setSelectedIndex(owner,cb.getSelectedIndex());
            MediaListItem m = (MediaListItem) cb.getSelectedItem();

            owner.setText(m.displayText);
            // Keeps the list box in step with the stored count; false passes no select state.
            ImageTextPanel.getListBox(owner).select(owner.getCount(), false);
        }

        FireCanvas.getInstance((Display) null).popLayer();

    }

}
