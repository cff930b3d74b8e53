/*
 * Shows a song's name, artist and year with a default icon, followed by a fixed text line, and
 * drives a separate options menu. Commands added through setCommand go into that menu rather than
 * onto the form, and the details command opens the menu. Both the form's own commands and picks
 * from the menu arrive in onCommand. It handles refresh, exit, buy and details itself and passes
 * any other command to the listener set from outside.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class CopyrightForm extends ListScreen implements ActionHandler {
    private final Song copyrightDetails = new Song();
    private final CommandListScreen menu;
    private ActionHandler listener;
    private final SongInfo catalogItem;

    public CopyrightForm(SongInfo item) {
        copyrightDetails.setImageData(ImageCache.getInstance().loadImage("/def_music.png"));
        copyrightDetails.setUseIcon(1);
        copyrightDetails.setSongName(item.getSongName());
        copyrightDetails.setArtistName(item.getArtist());
        copyrightDetails.setYear(item.getYear());
        catalogItem = item;
        addItem(new ImageTextPanel(copyrightDetails.getImageData(), new StringBuffer().append(copyrightDetails.getSongName()).append("\n").append(copyrightDetails.getArtistName()).append("\n").append(copyrightDetails.getYear()).toString()));
        ResourceStrings.getInstance();
        addItem(new ImageTextPanel(ResourceStrings.getString(61)));
        menu = new CommandListScreen();
        menu.setCommand(CommandRegistry.getInstance().getSelectCommand());
        // The exit command is offered in the menu only for an item that reports itself selected.
        if (catalogItem.isSelected()) {
            menu.addCommandItem(CommandRegistry.getInstance().getExitCommand());
        }
        menu.setCommandListenerFor(this);
        // super is used because this class overrides setCommand and setCommandListenerFor. Plain
        // calls would push these commands into the menu and store this form as its own outside
        // listener, so unhandled commands would loop back into onCommand.
        super.setCommand(CommandRegistry.getInstance().getInfoCommand());
        super.setCommand(CommandRegistry.getInstance().getDetailsCommand());
        super.setCommandListenerFor(this);
    }

    @Override
    public final void setCommand(Command cmd) {
        // Commands given by callers are put into the options menu instead of onto the form.
        menu.addCommandItem(cmd);
    }

    @Override
    public final void setCommandListenerFor(ActionHandler listener) {
        // Stores the outside listener for commands this form does not handle. It does not replace
        // the form's own listener, which the constructor set through super.
        this.listener = listener;
    }

    @Override
    public final void onCommand(Command cmd, ListItem2 item) {
        Logger.log("Copyrighted details command ");
        if (cmd == CommandRegistry.getInstance().getRefreshCommand()) {
            // Refresh adds the song copy built in the constructor, not the SongInfo item, to the
            // wish list, and then shows a popup on the current panel.
            NetworkUtil.startWishListAdd(copyrightDetails);
            ListScreen panel = FireCanvas.getInstance((Display) null).getCurrentPanel();
            ResourceStrings.getInstance();
            panel.showPopup(ResourceStrings.getString(9), null);
        } else if (cmd == CommandRegistry.getInstance().getExitCommand()) {
            DownloadsTab.getInstance().confirmDelete();
        } else if (cmd == CommandRegistry.getInstance().getBuyCommand()) {
            new SimilarSongsForm(catalogItem, this).show();
        } else if (cmd == CommandRegistry.getInstance().getDetailsCommand()) {
            FireCanvas.getInstance((Display) null).setPanel(menu);
        } else if (listener != null) {
            listener.onCommand(cmd, item);
        }
    }
}
