/*
 * Builds a ringtone list screen and its ContentLoader on the first loadRingtones call, and reloads
 * that same loader on later calls. The search endpoint takes the entry's subtitle as its query
 * string, and the info command opens RingtoneForm's shared instance.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class DynamicRingtoneList implements ActionHandler {
    private ContentLoader loader;
    private final MenuEntry params;

    public DynamicRingtoneList(final MenuEntry params) {
        this.params = params;
    }

    public final void loadRingtones() {
        // Endpoint, screen and title are built only once, so later calls reuse the values fixed on
        // the first call.
        if (loader != null) {
            loader.reload();
        } else {
                final String endPoint = "Ringtones/Search.ashx?" + params.getSubtitle();

                final ListScreen form = new ListScreen();
                final ImageTextPanel title = new ImageTextPanel("Ringtones");
                title.setFont(FireCanvas.boldFont);
                title.setContentAlign(1);
                title.setBackgroundColor(0xFFFFFF);
                form.addItem(title);
                form.setCommand(CommandRegistry.getInstance().getInfoCommand());
                // The same handler serves both the screen and the loader.
                form.setCommandListenerFor(this);
                form.setTitle(params.getTitle());
                loader = new ContentLoader(endPoint, RingtoneForm.getInstance(), form, params.getTitle());
                loader.setCommandListener(this);
                loader.reload();
        }
    }

        public final void onCommand(final Command cmd, final ListItem2 item) {
            Logger.log("Dynamic Ringtonelist command received");
            if (cmd == CommandRegistry.getInstance().getInfoCommand()) {
                MobilBoom.getInstance().showForm(RingtoneForm.getInstance());
            }
        }
}
