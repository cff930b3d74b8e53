/*
 * List screen of catalog entries drawn as media items. Entries collected by addItem appear only
 * after refresh builds and shows the visuals. onCommand opens the details menu itself and forwards
 * every other command to the handler set with setCommandListenerFor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class CatalogScreen extends ListScreen implements ActionHandler {
    private final ItemListBuilder catalogItems;
    private final CommandListScreen menu;

    private ActionHandler listener;


    public CatalogScreen(final String title) {
        setTitle(title);
        this.catalogItems = new ItemListBuilder();
        // Selecting an entry comes back to this screen's onCommand.
        this.catalogItems.setCommands(this, CommandRegistry.getInstance().getSelectCommand());

        menu = new CommandListScreen();
        menu.setCommandListenerFor(this);
        super.setCommand(CommandRegistry.getInstance().getDetailsCommand());
        super.setCommand(CommandRegistry.getInstance().getInfoCommand());

        // super is needed because this class overrides setCommandListenerFor to store an outside
        // handler. The screen stays the base listener, and menu picks also reach onCommand.
        super.setCommandListenerFor(this);
    }

    final void addItem(final String title, final String detail, final Image image) {
        // The value string is the count before adding, so entries are numbered "0", "1", "2" in
        // insertion order.
        catalogItems.addItem(new MediaListItem(title, detail, image,
                catalogItems.getItemCount() + "", false));
    }


    public final void setCommandListenerFor(final ActionHandler listener) {
        this.listener = listener;
    }


    public void onCommand(final Command c, final ListItem2 view) {

        Logger.log("CatalogList commnad");

        if (c == CommandRegistry.getInstance().getDetailsCommand()) {
            FireCanvas.getInstance(null).setPanel(menu);
        } else {
            if (listener != null) {
                listener.onCommand(c, view);
            }
        }
    }


    /**
     * Overridden so commands added by callers go into the details menu rather than onto the
     * screen.
     */
    public final void setCommand(final Command c) {
        menu.addCommandItem(c);
    }


    final void refresh() {
        catalogItems.buildVisuals(this, true, true);
        catalogItems.showVisuals(this);
    }


    final int getEntryCount() {
        return catalogItems.getItemCount();
    }
}
