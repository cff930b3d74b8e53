/*
 * Shows the details of one SongItem's track: title, artist, album and year, an in-page Buy or Free
 * plus Add menu, price, size, duration and bitrate, all rebuilt by buildDetails from the current
 * Song. When there is no track, or the model is complete, show requests the song details over the
 * network for a non-zero id. onItemsLoaded then stores the first returned Song in the model,
 * rebuilds, and shows the screen unless markLoaded has already set the loaded flag. Extra commands
 * from addCommand go into an overflow CommandListScreen opened by Details, while onCommand handles
 * buying, recommending, opening and deleting itself and forwards everything else.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

public final class FileInfoScreen extends ListScreen implements ActionHandler {
   private Song item;
   private final SongItem model;
   private boolean loaded;
   private ActionHandler commandListener;
   private final Vector commands;
   private CommandListScreen commandMenu;
   /**
    * Set by addCommand when the Free command arrives. It switches buildDetails to the free label
    * and Free action, hides the price row, and routes Buy or Free to the free confirmation.
    */
   private boolean isFree = false;

   public FileInfoScreen(SongItem songItem) {
      Font.getFont(0, 0, 8);
      this.model = songItem;
      this.commands = new Vector();
      this.setCommand(CommandRegistry.getInstance().getInfoCommand());
      this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
      super.setCommandListenerFor(this);
      // With a track already attached, the details are built now. isFree is still false at this
      // point because addCommand can only run after construction, so a free item's view is right
      // only after a later buildDetails, such as the one in show.
      if(songItem.hasTrack()) {
         this.item = songItem.getTrack();
         // A track without an image is flagged to use an icon; buildDetails then supplies the
         // default music image.
         if(this.item.getImageData() == null) {
            this.item.setUseIcon((byte)1);
         }

         this.buildDetails();
      }

   }

   public final void setCommandListenerFor(ActionHandler listener) {
      this.commandListener = listener;
   }

   /**
    * Back, Buy, Add and Free stay out of the overflow list because the in-page menu covers Buy,
    * Free and Add. All other commands are kept in arrival order.
    */
   public final void addCommand(Command command) {
      if(command == CommandRegistry.getInstance().getFreeCommand()) {
         this.isFree = true;
      }

      if(command != CommandRegistry.getInstance().getBackCommand() && command != CommandRegistry.getInstance().getBuyCommand() && command != CommandRegistry.getInstance().getAddCommand() && command != CommandRegistry.getInstance().getFreeCommand()) {
         this.commands.addElement(command);
      }

   }

   public final void show() {
      FireCanvas.getInstance((Display)null).popLayer();
      // A local track is shown at once only when the model is not complete. Otherwise, or with no
      // track, details are fetched when the model has a non-zero id. A zero id with no usable
      // track shows nothing.
      if(this.item != null && !this.model.isComplete()) {
         this.buildDetails();
         MobilBoom.getInstance().showForm(this);
      } else {
         if(this.model.getId() != 0L) {
            // Cleared before the request so that onItemsLoaded shows the form unless markLoaded
            // sets the flag first. CloseListener is started in the background alongside the
            // request.
            this.loaded = false;
            MobilBoom.getInstance().runInBackground(new CloseListener(this));
            NetworkUtil.requestSongDetails(new SongListHandler(this), this.model.getId());
            return;
         }

      }
   }

   public final void onCommand(Command command, ListItem2 item) {
      if(command == CommandRegistry.getInstance().getDetailsCommand()) {
         FileInfoScreen screen;
         // The overflow menu is built once from the commands collected so far, with Exit appended
         // for a selected model; later additions are not picked up.
         if((screen = this).commandMenu == null) {
            screen.commandMenu = new CommandListScreen();
            screen.commandMenu.setCommandListenerFor(screen);

            for(int i = 0; i < screen.commands.size(); ++i) {
               screen.commandMenu.addCommandItem((Command)screen.commands.elementAt(i));
            }

            if(screen.model.isSelected()) {
               screen.commandMenu.addCommandItem(CommandRegistry.getInstance().getExitCommand());
            }
         }

         FireCanvas.getInstance(null).setPanel(screen.commandMenu);
      } else if(command == CommandRegistry.getInstance().getExitCommand()) {
         DownloadsTab.getInstance().confirmDelete();
      } else if(command == CommandRegistry.getInstance().getBuyCommand() || command == CommandRegistry.getInstance().getFreeCommand()) {
         if(this.isFree) {
            Logger.log("free");
            SearchResultHandler2.confirmAction(this.model, true);
         } else {
            Logger.log("Buy");
            SongItem selected = this.model;
            SearchResultHandler2.confirmAction(selected, false);
         }
      } else if(command == CommandRegistry.getInstance().getPlayCommand()) {
         // Play opens an SMS recommendation form for this model, built with the panel that is
         // current at this moment.
         SmsRecommendForm recommendForm;
         (recommendForm = new SmsRecommendForm(FireCanvas.getInstance((Display)null).getCurrentPanel())).setRecommendationTarget(this.model);
         MobilBoom.getInstance().showForm(recommendForm);
      } else if(command == CommandRegistry.getInstance().getAddCommand()) {
         DetailLoader.open(this.item, FireCanvas.getInstance((Display)null).getCurrentPanel());
      } else if(command == CommandRegistry.getInstance().getSelectCommand()) {
         PagedMenu menu = (PagedMenu)item;
         this.onCommand(menu.getSelectedCommand(), item);
      } else if(this.commandListener != null) {
         this.commandListener.onCommand(command, item);
      }

   }

   /**
    * Sets loaded whatever the flag argument is and always returns true. Once it is set,
    * onItemsLoaded still rebuilds the details but no longer shows the form.
    */
   static boolean markLoaded(FileInfoScreen screen, boolean flag) {
      screen.loaded = true;
      return true;
   }

   static void onItemsLoaded(FileInfoScreen screen, Song[] songs) {
      Song[] items;
      FileInfoScreen target;
      // A missing or empty result changes nothing; otherwise only the first song is used and
      // stored back into the model.
      if((items = songs) != null && items.length != 0) {
         target = screen;
         target.item = items[0];
         target.model.setTrack(target.item);
         target.buildDetails();
         // Shown only while loaded is still false, as cleared in show.
         if(!target.loaded) {
            MobilBoom.getInstance().showForm(target);
         }

      }
   }

   /**
    * Clears the list and re-adds every panel from item, model and isFree, so repeated calls do not
    * stack panels. item must be non-null.
    */
   private void buildDetails() {
      this.reset();
      // The label panel appears only for a non-null, non-empty label.
      if(this.model.getLabel() != null && !this.model.getLabel().equals("")) {
         this.addItem(new ImageTextPanel(this.model.getLabel()));
      }

      String sizeText = ListItem.formatSize(this.item.getFileSize());
      if(this.item.getImageData() == null) {
         this.item.setImageData(ImageCache.getInstance().loadImage("/def_music.png"));
         this.item.setUseIcon((byte)1);
      }

      this.addItem(new ImageTextPanel(this.item.getImageData(), new StringBuffer().append(this.item.getArtistName()).append("\n").append(this.item.getAlbumName()).append("\n").append(this.item.getYear()).toString()));
      // The price text is the free label when isFree, and otherwise the item's price. When billing
      // product field 1 is null or empty, the price is replaced by string 189, and that string
      // also removes Buy and Add from the menu below.
      String priceText;
      if(this.isFree) {
         ResourceStrings.getInstance();
         priceText = ResourceStrings.getString(118);
      } else {
         priceText = this.item.getPriceStr();
         if(BillingManager.getProductField(1) == null || BillingManager.getProductField(1).equals("")) {
            ResourceStrings.getInstance();
            priceText = ResourceStrings.getString(189);
         }
      }

      PagedMenu menu = new PagedMenu();
      // A selected model gets only Download All. An unselected one gets Free or Buy plus Add,
      // unless the price text is string 189; then the menu stays empty and is not added.
      if(this.model.isSelected()) {
         ResourceStrings.getInstance();
         menu.addItem(ResourceStrings.getString(206), CommandRegistry.getInstance().getDownloadAllCommand());
      } else {
         ResourceStrings.getInstance();
         if(!priceText.equals(ResourceStrings.getString(189))) {
            if(this.isFree) {
               ResourceStrings.getInstance();
               menu.addItem(ResourceStrings.getString(116), CommandRegistry.getInstance().getFreeCommand());
            } else {
               ResourceStrings.getInstance();
               menu.addItem(ResourceStrings.getString(40), CommandRegistry.getInstance().getBuyCommand());
            }

            ResourceStrings.getInstance();
            menu.addItem(ResourceStrings.getString(215), CommandRegistry.getInstance().getAddCommand());
         }
      }

      menu.setCommandListenerFor(this);
      menu.setExitFlags(true, true);
      menu.setCommand(CommandRegistry.getInstance().getSelectCommand());
      if(menu.size() != 0) {
         this.addItem(menu);
      }

      String minutes = null;
      String seconds = null;
      long duration;
      // Example: a 65-second track gives minutes "1" and seconds "05", so the row reads 1:05.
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

      ImageTextPanel titlePanel = new ImageTextPanel(this.item.getSongName());
      titlePanel.setFont(FireCanvas.boldFont);
      this.addItem(titlePanel);
      // The price row is left out for free items.
      if(!this.isFree) {
         StringBuffer priceBuffer = new StringBuffer();
         ResourceStrings.getInstance();
         this.addItem(new ImageTextPanel(priceBuffer.append(ResourceStrings.getString(216)).append(": ").append(priceText).toString()));
      }

      StringBuffer buffer = new StringBuffer();
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(buffer.append(ResourceStrings.getString(267)).append(" ").append(sizeText).toString()));
      buffer = new StringBuffer();
      ResourceStrings.getInstance();
      buffer = buffer.append(ResourceStrings.getString(74)).append(" ").append(minutes).append(":").append(seconds).append(" ");
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(buffer.append(ResourceStrings.getString(172)).toString()));
      buffer = new StringBuffer();
      ResourceStrings.getInstance();
      buffer = buffer.append(ResourceStrings.getString(73)).append(" ").append(this.item.getBitrate()).append(" ");
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(buffer.append(ResourceStrings.getString(153)).toString()));
   }
}
