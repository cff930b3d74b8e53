/*
 * Shows the friends of one user as a list loaded from the server and routes the list's commands.
 * The first load builds the list screen and a ContentLoader for a path made of the current locale
 * and the user id; later loads reuse that loader and just reload it. The info command jumps to the
 * default tab, and every other command goes to the provider's parent handler.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;
import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public  final class FriendListScreen implements ActionHandler {
   private final ParentProvider listener;
   private final String userImei;
   /**
    * Created lazily on the first load and kept, so repeated loads do not rebuild the list.
    */
   private ContentLoader loader;

   public FriendListScreen( String userImei,  ParentProvider listener) {
      this.listener = listener;
      this.userImei = userImei;
   }

   public final void load() {
      if (this.loader != null) {
         // Registers this object as listener again before reloading the cached loader.
         this.loader.setCommandListener(this);
         this.loader.reload();
      } else {
         ListScreen list = new ListScreen();
         ResourceStrings.getInstance();
         list.setTitle(ResourceStrings.getString(121));
         list.setCommand(CommandRegistry.getInstance().getInfoCommand());
         list.setCommand(CommandRegistry.getInstance().getSortCommand());

         // LOAD FRIENDS LIST
         String lang = SettingsManager.getInstance().getLocale();
         String path = new StringBuffer().append("profiles/GetFriendOf.ashx?lang=").append(lang).append("&vimei=").append(this.userImei).toString();
         ListScreen current = FireCanvas.getInstance((Display) null).getCurrentPanel();
         ResourceStrings.getInstance();
         this.loader = new ContentLoader(path, current, list, ResourceStrings.getString(121));
         this.loader.setCommandListener(this);
         this.loader.reload();
      }

   }

   public final void onCommand(Command command, ListItem2 item) {

      if (command == CommandRegistry.getInstance().getInfoCommand()) {
         MobilBoom.showDefaultTab();
      } else if (this.listener.getParent() != null) {
         this.listener.getParent().onCommand(command, item);
      }

   }
}
