package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class CategoryPickListener implements ActionHandler {
    private final ImageTextPanel owner;


    CategoryPickListener(ImageTextPanel panel) {
        owner = panel;
    }

    public final void onCommand(Command c, ListItem2 view) {
        // Only the pick command applies the choice; every command pops the layer.
        if(c == ImageTextPanel.getOkCommand(owner)) {

            ListBox list = (ListBox) view;
            
            // The index is stored before the text is updated, so both come from the same
            // selection.
            ImageTextPanel.setSelectedIndex(owner,list.getSelectedIndex());
            MediaListItem item = list.getSelectedItem();

            owner.setText(item.displayText);
            // Re-wraps the new text to the panel width; false lets the wrapped width shrink to the text.
            ImageTextPanel.getTextBox(owner).setWidthWrapped(owner.getLayoutWidth(), false);
        }

        FireCanvas.getInstance((Display) null).popLayer();

    }

}
