package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The recipient picker: one checkable row per queued profile. Select toggles a row; back or info
 * hands the marked profiles to the callback.
 */
public final class MultiSelectForm extends ListScreen implements ActionHandler {
    private final Callback callback;
    private final Vector entries = new Vector();
    private final Vector rows = new Vector();

    public MultiSelectForm(String title, Callback callback) {
        setTitle(title);
        this.callback = callback;
        setCommandListenerFor(this);
    }

    public final void addProfile(CatalogItem item) {
        entries.addElement(item);
    }

    public final void show() {
        ItemListBuilder builder = new ItemListBuilder();
        for (int i = 0; i < entries.size(); i++) {
            MediaListItem row = new MediaListItem(((CatalogItem) entries.elementAt(i)).getTitle(), null,
                    ImageCache.getInstance().loadImage("/box.png"), entries.elementAt(i), false);
            rows.addElement(row);
            builder.addItem(row);
        }
        builder.setCommands(this, CommandRegistry.getInstance().getSelectCommand());
        builder.buildVisuals(this, true, true);
        builder.showVisuals(this);
    }

    public final void addCommand(Command command) {
        setCommand(command);
    }

    public final void onCommand(Command command, ListItem2 view) {
        if (command == CommandRegistry.getInstance().getSelectCommand()) {
            MediaListItem row = ((ListBox) view).getSelectedItem();
            row.setMarked(!row.isMarked());
            row.setImage(ImageCache.getInstance().loadImage(row.isMarked() ? "/checkedbox.png" : "/box.png"));
        } else if (command == CommandRegistry.getInstance().getBackCommand()
                || command == CommandRegistry.getInstance().getInfoCommand()) {
            Vector marked = new Vector();
            for (int i = 0; i < rows.size(); i++) {
                if (((MediaListItem) rows.elementAt(i)).isMarked()) {
                    marked.addElement(((MediaListItem) rows.elementAt(i)).getValue());
                }
            }
            callback.onResult(marked);
        }
    }
}
