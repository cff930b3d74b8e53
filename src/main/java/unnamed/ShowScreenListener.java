/*
 * Command handler that shows its stored CatalogEditScreen through showForm for every command,
 * whatever command or item arrives.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class ShowScreenListener implements ActionHandler {
    private final CatalogEditScreen screen;
    ShowScreenListener(final CatalogEditScreen screen) {
        this.screen = screen;
    }

    public final void onCommand(final Command cmd, final ListItem2 view) {
        MobilBoom.getInstance().showForm(screen);
    }

}
