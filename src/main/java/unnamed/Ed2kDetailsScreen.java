/*
 * Builds a details screen for one MediaItemInfo entry. The constructor copies its fields into a
 * Song, picks an icon by command code, and adds panels for the image, an in-page action menu, the
 * URL, size, duration, bitrate and type. Commands passed to addCommand, except Back and Free, are
 * collected and shown in a CommandListScreen the first time the Details command fires. onCommand
 * handles Details and Exit itself, turns the in-page menu's Select into that menu's chosen
 * command, and forwards the rest to the listener set with setCommandListenerFor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class Ed2kDetailsScreen extends ListScreen implements ActionHandler {
   private final Song item;
   private final ListItem info;
   private boolean isMusic;
   private ActionHandler listener;
   /**
    * Overflow commands gathered by addCommand; read only when the command menu is first built.
    */
   private final Vector commands;
   /**
    * Built lazily on the first Details command and reused afterwards.
    */
   private CommandListScreen commandMenu;

   public Ed2kDetailsScreen(MediaItemInfo info) {
      this.info = info;
      this.commands = new Vector();
      ResourceStrings.getInstance();
      this.setTitle(ResourceStrings.getString(115));
      this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
      this.setCommand(CommandRegistry.getInstance().getInfoCommand());
      super.setCommandListenerFor(this);
      int commandCode = info.getCommandCode();
      Image image;
      // Codes 101, 103 and 102 get their own icons. Any other code falls through to the music icon
      // and marks the entry as music, and only then are the duration and bitrate copied below.
      if(commandCode == 101) {
         image = ImageCache.getInstance().loadImage("/catalog_image.png");
      } else if(commandCode == 103) {
         image = ImageCache.getInstance().loadImage("/ringtone_com.png");
      } else if(commandCode == 102) {
         image = ImageCache.getInstance().loadImage("/catalog_video.png");
      } else {
         image = ImageCache.getInstance().loadImage("/def_music.png");
         this.isMusic = true;
      }

      // The Song holds the description as its URL, the chosen icon and the size. The panels below
      // read these values back from the Song rather than from the MediaItemInfo.
      Song song;
      (song = new Song()).setUrl(info.getDescription());
      song.setImageData(image);
      song.setUseIcon((byte)1);
      if(this.isMusic) {
         song.setBitrate(info.getBitrate());
         song.setDuration((long)info.getLength());
      }

      song.setFileSize(info.getSize());
      int sortOrder;
      // Only the lookup runs in each branch; the string is discarded, so the sort order has no
      // visible effect on this this.
      if((sortOrder = info.getSortOrder()) > 50) {
         ResourceStrings.getInstance();
         ResourceStrings.getString(242);
      } else if(sortOrder > 10) {
         ResourceStrings.getInstance();
         ResourceStrings.getString(243);
      } else {
         ResourceStrings.getInstance();
         ResourceStrings.getString(244);
      }

      this.item = song;
      this.reset();
      this.addItem(new ImageTextPanel(""));
      String sizeText = ListItem.formatSize(this.item.getFileSize());
      this.addItem(new ImageTextPanel(this.item.getImageData()));
      String minutes = null;
      String seconds = null;
      long duration;
      // Splits the seconds into a minutes:seconds pair with two-digit seconds. For example, 185
      // gives "3" and "05", shown as 3:05. A zero duration leaves seconds null, so the duration
      // row is skipped.
      if((duration = this.item.getDuration()) > 0L) {
         long minutesValue = duration / 60L;
         long secondsValue = duration % 60L;
         minutes = new StringBuffer().append("").append(minutesValue).toString();
         if(secondsValue < 10L) {
            seconds = new StringBuffer().append("0").append(secondsValue).toString();
         } else {
            seconds = new StringBuffer().append("").append(secondsValue).toString();
         }
      }

      // The in-page menu has one action: Download All for a selected entry, Free otherwise. Its
      // Select command comes back to onCommand, which dispatches the chosen entry.
      PagedMenu menu = new PagedMenu();
      if(this.info.isSelected()) {
         ResourceStrings.getInstance();
         menu.addItem(ResourceStrings.getString(314), CommandRegistry.getInstance().getDownloadAllCommand());
      } else {
         ResourceStrings.getInstance();
         menu.addItem(ResourceStrings.getString(116), CommandRegistry.getInstance().getFreeCommand());
      }

      menu.setCommandListenerFor(this);
      menu.setExitFlags(true, true);
      menu.setCommand(CommandRegistry.getInstance().getSelectCommand());
      this.addItem(menu);
      ImageTextPanel urlPanel;
      (urlPanel = new ImageTextPanel(this.item.getUrl())).limitLines(3);
      this.addItem(urlPanel);
      StringBuffer buffer = new StringBuffer();
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(buffer.append(ResourceStrings.getString(267)).append(" ").append(sizeText).toString()));
      if(seconds != null) {
         buffer = new StringBuffer();
         ResourceStrings.getInstance();
         buffer = buffer.append(ResourceStrings.getString(74)).append(" ").append(minutes).append(":").append(seconds).append(" ");
         ResourceStrings.getInstance();
         this.addItem(new ImageTextPanel(buffer.append(ResourceStrings.getString(172)).toString()));
      }

      // The bitrate row appears only when the Song's bitrate is positive; only music entries copy
      // it.
      if(this.item.getBitrate() > 0L) {
         buffer = new StringBuffer();
         ResourceStrings.getInstance();
         buffer = buffer.append(ResourceStrings.getString(73)).append(" ").append(this.item.getBitrate()).append(" ");
         ResourceStrings.getInstance();
         this.addItem(new ImageTextPanel(buffer.append(ResourceStrings.getString(153)).toString()));
      }

      ResourceStrings.getInstance();
      // String 239 is the default type label. Codes 100 to 103 replace it, and any other code
      // keeps the default.
      String typeText = ResourceStrings.getString(239);
      switch(this.info.getCommandCode()) {
      case 100:
         ResourceStrings.getInstance();
         typeText = ResourceStrings.getString(239);
         break;
      case 101:
         ResourceStrings.getInstance();
         typeText = ResourceStrings.getString(237);
         break;
      case 102:
         ResourceStrings.getInstance();
         typeText = ResourceStrings.getString(240);
         break;
      case 103:
         ResourceStrings.getInstance();
         typeText = ResourceStrings.getString(238);
         break;
      default:
         break;
      }

      buffer = new StringBuffer();
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(buffer.append(ResourceStrings.getString(75)).append(" ").append(typeText).toString()));
   }

   /**
    * Back and Free are left out of the overflow list, and Free is already offered by the in-page
    * menu. Every other command is kept in arrival order, duplicates included.
    */
   public final void addCommand(Command command) {
      if(command != CommandRegistry.getInstance().getBackCommand() && command != CommandRegistry.getInstance().getFreeCommand()) {
         this.commands.addElement(command);
      }

   }

   public final void setCommandListenerFor(ActionHandler listener) {
      this.listener = listener;
   }

   public final void onCommand(Command command, ListItem2 item) {
      Logger.log("Ed2k details command received");
      if(command == CommandRegistry.getInstance().getDetailsCommand()) {
         if(this.commandMenu == null) {
            this.commandMenu = new CommandListScreen();
            this.commandMenu.setCommandListenerFor(this);

            for(int i = 0; i < this.commands.size(); ++i) {
               this.commandMenu.addCommandItem((Command)this.commands.elementAt(i));
            }

            // Exit is offered only for a selected entry, after the collected commands. Because the
            // menu is built once, later addCommand calls or selection changes do not reach it.
            if(this.info.isSelected()) {
               this.commandMenu.addCommandItem(CommandRegistry.getInstance().getExitCommand());
            }
         }

         FireCanvas.getInstance(null).setPanel(this.commandMenu);
      } else if(command == CommandRegistry.getInstance().getExitCommand()) {
         DownloadsTab.getInstance().confirmDelete();
      } else if(command == CommandRegistry.getInstance().getSelectCommand()) {
         // Select is the command of the in-page PagedMenu. The item is therefore cast to it, and
         // the chosen entry's own command is passed on to the listener.
         PagedMenu menu = (PagedMenu)item;
         this.listener.onCommand(menu.getSelectedCommand(), item);
      } else if(this.listener != null) {
         this.listener.onCommand(command, item);
      }

   }
}
