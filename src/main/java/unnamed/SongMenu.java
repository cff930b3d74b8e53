/*
 * Screen for the song of a DownloadTask, listing a heading, the artist and the title, with a
 * pop-up menu of three commands. The constructor builds the screen and menu and then starts a
 * catalog request through CatalogResponseHandler. onCommand dispatches by command identity: info
 * returns to the parent list, details opens the menu, and the menu entries add commands, queue a
 * wish-list add or open SimilarSongsForm. The static methods let other classes set the selected
 * song and update the song index and the task.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class SongMenu extends ListScreen implements ActionHandler {
   private final Command playCommand;
   private final Command cancelCommand;
   private final Command addCommand;
   private final Command backCommand;
   private Command deleteCommand;
   private final Song song;
   private Song selectedSong;
   private final ListScreen parent;
   private final CommandListScreen menu;
   private final DownloadTask host;

   public SongMenu(DownloadTask task, ListScreen parentList) {
      this.setTitle(ResourceStrings.getInstance().getString(138));
      this.parent = parentList;
      this.host = task;
      // The catalog callbacks below update this song's index.
      this.song = task.getCopyright();
      this.menu = new CommandListScreen();
      // The registry's back command is also the first menu entry, so choosing that entry reaches
      // the playCommand branch.
      this.playCommand = CommandRegistry.getInstance().getBackCommand();
      this.cancelCommand = new Command(ResourceStrings.getInstance().getString(8), 4, 1);
      this.addCommand = new Command(ResourceStrings.getInstance().getString(129), 8, 3);
      this.backCommand = CommandRegistry.getInstance().getFreeCommand();
      this.menu.addCommandItem(CommandRegistry.getInstance().getBackCommand());
      this.menu.addCommandItem(this.cancelCommand);
      this.menu.addCommandItem(this.addCommand);
      this.menu.setCommand(CommandRegistry.getInstance().getSelectCommand());
      this.menu.setCommandListenerFor(this);
      this.setCommand(CommandRegistry.getInstance().getInfoCommand());
      this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
      this.addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(62)));
      this.addItem(new ImageTextPanel(this.song.getArtistName()));
      this.addItem(new ImageTextPanel(this.song.getSongName()));
      this.setCommandListenerFor(this);
      NetworkUtil.startSongRequest(new CatalogResponseHandler(this), this.song);
   }

   public final void onCommand(Command command, ListItem2 item) {
      if(command == CommandRegistry.getInstance().getInfoCommand()) {
         MobilBoom.getInstance().showForm(this.parent);
      } else if(command == CommandRegistry.getInstance().getDetailsCommand()) {
         FireCanvas.getInstance((Display)null).setPanel(this.menu);
      } else if(command == this.playCommand) {
         // Without a selected song, the add and cancel commands go to the task's source. With one,
         // a SongItem gets the buy command and deleteCommand is created.
         if(this.selectedSong == null) {
            this.host.getSource().addCommands(new Command[]{this.addCommand, this.cancelCommand}, this);
         } else {
            SongItem si = new SongItem(this.selectedSong);
            this.deleteCommand = new Command(ResourceStrings.getInstance().getString(40), 4, 1);
            si.addCommands(new Command[]{CommandRegistry.getInstance().getBuyCommand()}, this);
         }
      } else if(command == this.cancelCommand) {
         // Queues a wish-list add for the song and confirms it with popup 9 on the current panel.
         NetworkUtil.startWishListAdd(this.song);
         ListScreen currentPanel = FireCanvas.getInstance((Display)null).getCurrentPanel();
         currentPanel.showPopup(ResourceStrings.getInstance().getString(9), null);
      } else {
         if(command == this.addCommand) {
            (new SimilarSongsForm(this.host.getSource(), this)).show();
            return;
         }

         if(command == null) {
            return;
         }

         if(command != null && command != this.backCommand) {
            if(command == null) {
               MobilBoom.getInstance().showForm(this);
            } else if(command == null) {
               MobilBoom.getInstance().showForm(this);
            } else if(command == this.deleteCommand) {
               SearchResultHandler2.confirmAction(new SongItem(this.selectedSong), false);
            }
         }
      }

   }

   static void onSongNotFound(SongMenu songMenu) {
      Logger.log("Song not in catalog ");
      // Index 0 marks the song as not found in the catalog.
      songMenu.song.setSongIndex(0L);
   }

   static Song setSelectedSong(SongMenu songMenu, Song selected) {
      return songMenu.selectedSong = selected;
   }

   static Song getSelectedSong(SongMenu songMenu) {
      return songMenu.selectedSong;
   }

   static void onSongInCatalog(SongMenu songMenu, long songId) {
      Logger.log(new StringBuffer().append("We have that song in catalog ! ID :").append(songId).toString());
      // The task receives whatever selectedSong holds at this moment, so setSelectedSong must run
      // first for the task to get the catalog song. The queue is then saved.
      songMenu.song.setSongIndex(songId);
      songMenu.host.setCopyright(songMenu.selectedSong);
      DownloadQueue.getInstance().saveFiles();
   }
}
