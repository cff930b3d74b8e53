package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Outer listener of the user-search results. Only the info command is handled: it returns to the
 * search tab.
 */
final class ItemCommandHandler implements ActionHandler {
    private final CountryScreen screen;

    ItemCommandHandler(CountryScreen screen) {
        this.screen = screen;
    }

    public final void onCommand(Command c, ListItem2 view) {
        if (c == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.getInstance().showForm(CountryScreen.getTabbedPane(screen).getTab(4));
        }
    }
}
