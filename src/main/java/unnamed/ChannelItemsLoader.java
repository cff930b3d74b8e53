/*
 * Loads one channel's item list into a list screen and routes that screen's commands. The first
 * load builds a ContentLoader and keeps it. Later loads reuse it and only reload, until the info
 * command clears it so the next load rebuilds it. Any command other than info goes to the parent
 * from the provider, if one is set.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class ChannelItemsLoader implements ActionHandler {
    private ContentLoader request;
    private final ParentProvider tabManager;
    private final String deviceId;

    public ChannelItemsLoader(String deviceId, ParentProvider tabManager) {
        this.tabManager = tabManager;
        this.deviceId = deviceId;
    }

    public final void load() {
        // The listener is set again before each reload, so commands from the reused loader reach
        // this object.
        if (request != null) {
            request.setCommandListener(this);
            request.reload();
            return;
        }
        ListScreen screen = new ListScreen();
        screen.setTitle(ResourceStrings.getString(124));
        screen.setCommand(CommandRegistry.getInstance().getInfoCommand());
        screen.setCommand(CommandRegistry.getInstance().getSortCommand());
        // The lang parameter carries the locale from settings; the device id is appended
        // after it as vimei.
        StringBuffer url = new StringBuffer().append("upload/GetChannelItems.ashx?ChannelId=254&lang=").append(SettingsManager.getInstance().getLocale());
        StringBuffer param = new StringBuffer().append("&vimei=").append(deviceId);
        // The panel that is current at call time is passed to the loader, together with the new
        // screen and a string resource.
        ListScreen currentPanel = FireCanvas.getInstance((Display) null).getCurrentPanel();
        // With locale en and device id 42, the URL becomes
        // upload/GetChannelItems.ashx?ChannelId=254&lang=en&vimei=42.
        request = new ContentLoader(url.append(param.toString()).toString(), currentPanel, screen, ResourceStrings.getString(121));
        request.setCommandListener(this);
        request.reload();
    }

    @Override
    public final void onCommand(Command command, ListItem2 activeItem) {
        if (command == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.showDefaultTab();
            // Dropping the loader makes the next load() build a fresh screen and request instead
            // of reloading the old one.
            request = null;
        } else if (tabManager.getParent() != null) {
            tabManager.getParent().onCommand(command, activeItem);
        }
    }
}
