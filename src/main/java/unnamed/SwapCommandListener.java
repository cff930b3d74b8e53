/*
 * Every command first pops the top layer, so commands other than upload do nothing more than close
 * it. On upload, the selected download entry is removed from the list at index 0 and from the list
 * for the item's type. Both tabs are then rebuilt and redrawn from the top, tab 0 is shown if the
 * tab bar's screen is not the current panel, and finally the item is removed in the background.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class SwapCommandListener implements ActionHandler {
    private final DownloadTask item;
    private final Object data;
    private final DownloadsTab owner;

    SwapCommandListener(DownloadsTab container, DownloadTask downloadItem, Object context) {
        owner = container;
        item = downloadItem;
        data = context;
    }

    @Override
    public final void onCommand(Command cmd, ListItem2 listItem2) {
        FireCanvas.getInstance((Display) null).popLayer();
        if (cmd == CommandRegistry.getInstance().getUploadCommand()) {
            int idx = DownloadsTab.typeIndexOf(owner, item);
            // Both removals read the selection from the list box passed as context, so it must
            // still point at the entry. When the type index is 0, the same list is targeted twice.
            DownloadsTab.getItemLists(owner)[0].removeItem((DownloadListItem) ((ListBox) data).getSelectedItem());
            DownloadsTab.getItemLists(owner)[idx].removeItem((DownloadListItem) ((ListBox) data).getSelectedItem());
            // Each tab goes through the same order: reset to first, extra height, build, show.
            // Afterwards both tabs are marked for reset and their pointers are reset.
            DownloadsTab.getTabItems(owner)[0].resetToFirst();
            DownloadsTab.getTabItems(owner)[0].getExtraHeight();
            DownloadsTab.getItemLists(owner)[0].buildVisuals(DownloadsTab.getTabItems(owner)[0], true, true);
            DownloadsTab.getItemLists(owner)[0].showVisuals(DownloadsTab.getTabItems(owner)[0]);
            DownloadsTab.getTabItems(owner)[idx].resetToFirst();
            DownloadsTab.getTabItems(owner)[idx].getExtraHeight();
            DownloadsTab.getItemLists(owner)[idx].buildVisuals(DownloadsTab.getTabItems(owner)[idx], true, true);
            DownloadsTab.getItemLists(owner)[idx].showVisuals(DownloadsTab.getTabItems(owner)[idx]);
            DownloadsTab.getTabItems(owner)[idx].setNeedsReset(true);
            DownloadsTab.getTabItems(owner)[idx].resetPointer(false);
            DownloadsTab.getTabItems(owner)[0].setNeedsReset(true);
            DownloadsTab.getTabItems(owner)[0].resetPointer(false);
            if (FireCanvas.getInstance((Display) null).getCurrentPanel() != DownloadsTab.getTabBar(owner).getCurrentScreen()) {
                DownloadsTab.getTabBar(owner).showTabScreen(0);
            }
            // Background removal comes last, after the screens no longer show the entry.
            DownloadsTab.removeInBackground(owner, item);
        }
    }
}
