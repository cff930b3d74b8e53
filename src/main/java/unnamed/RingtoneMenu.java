package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * One of the two fixed ringtone lists of the ringtone root: 0 is top ringtones, 1 new ringtones.
 */
public final class RingtoneMenu implements ActionHandler {
    private ContentLoader loader;
    private final int category;

    public RingtoneMenu(final int category) {
        this.category = category;
    }

    public final void load() {
        if (loader != null) {
            loader.reload();
        } else {
            // The endpoint names are inferred from the category names.
            final String endPoint = category == 0 ? "Ringtones/GetTop.ashx?" : "Ringtones/GetNew.ashx?";
            final String title = ResourceStrings.getString(category == 0 ? 297 : 180);

            final ListScreen form = new ListScreen();
            form.setCommand(CommandRegistry.getInstance().getInfoCommand());
            form.setCommandListenerFor(this);
            form.setTitle(title);
            loader = new ContentLoader(endPoint, RingtoneForm.getInstance(), form, title);
            loader.setCommandListener(this);
            loader.reload();
        }
    }

    public final void onCommand(final Command cmd, final ListItem2 item) {
        if (cmd == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.getInstance().showForm(RingtoneForm.getInstance());
        }
    }
}
