/*
 * Back handler for a content loader: it makes the previous page current and marks the pending
 * request cancelled before choosing where to return. A tabbed display screen is closed by popping
 * the top canvas layer and restoring the main menu tab; otherwise the display screen is shown when
 * it has items, else the previous screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class BackCommandListener7 implements ActionHandler {

    private final ContentLoader loader;

    BackCommandListener7(ContentLoader loader) {
        this.loader = loader;
    }

    public final void onCommand(Command c, ListItem2 v) {
        ContentLoader.setCurrentPage(loader,
                ContentLoader.getPreviousPage(loader));
        ContentLoader.markRequestCancelled(loader, true);
        if (ContentLoader.getDisplayScreen(loader) instanceof TabbedScreen) {
            FireCanvas.getInstance(null).popLayer();
            MainMenu.getInstance().restoreTab();
        } else {
            if (ContentLoader.getDisplayScreen(loader) != null &&
                    ContentLoader.getDisplayScreen(loader).getItemCount() > 0) {
                MobilBoom.getInstance().showForm(
                        ContentLoader.getDisplayScreen(loader));
            } else {
                MobilBoom.getInstance().showForm(
                        ContentLoader.getPreviousScreen(loader));
            }
        }
    }
}
