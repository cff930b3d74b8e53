/*
 * Turns a ListBox selection into a page change: the selected entry's value text is parsed as an
 * int, so "3" calls setPage(3) on the owner's source.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class IndexSelectListener implements ActionHandler {
    private final ItemListScreen owner;

    IndexSelectListener(final ItemListScreen argOwner) {
        this.owner = argOwner;
    }

    public void onCommand(final Command c, final ListItem2 i) {
        ItemListScreen.getSource(owner)
                .setPage(
                        Integer.parseInt(((ListBox) i)
                                .getSelectedItem().getValue().toString()));
    }
}
