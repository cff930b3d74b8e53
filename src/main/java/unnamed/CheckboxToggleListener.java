package unnamed;

import javax.microedition.lcdui.Command;

final class CheckboxToggleListener implements ActionHandler {
    CheckboxToggleListener(SettingsScreen screen) {
    }

    /**
     * Toggles the selected row's mark and swaps its image so the checkbox picture matches the
     * mark.
     */
    public final void onCommand(Command command, ListItem2 item) {
        ListBox list;
        if ((list = (ListBox) item).getSelectedItem().isMarked()) {
            list.getSelectedItem().setMarked(false);
            list.getSelectedItem().setImage(ImageCache.getInstance().loadImage("/box.png"));
        } else {
            list.getSelectedItem().setMarked(true);
            list.getSelectedItem().setImage(ImageCache.getInstance().loadImage("/checkedbox.png"));
        }
    }
}
