/*
 * Holds one lazily built lcdui Command per user action and hands out the same instance on every
 * call, so screens can recognise a command by reference, as Ed2kDetailsScreen and FileInfoScreen
 * do with ==. Each getter builds its Command on first use from a ResourceStrings label, a command
 * type and a priority, then keeps it in a field. getCommands assembles fixed arrays of these
 * shared commands per item type and caches each array in a Hashtable. The registry reached through
 * getInstance is therefore the one owner of every command and every command set.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

public final class CommandRegistry {
   /**
    * Every command field below stays null until its getter first runs. From then on that getter
    * returns the stored object, so the label is read from ResourceStrings only once and later
    * string changes never reach an existing command.
    */
   private Command infoCommand;
   private Command detailsCommand;
   private Command downloadCommand;
   private Command backCommand;
   private Command saveCommand;
   private Command cancelCommand;
   private Command selectCommand;
   private Command openCommand;
   private Command yesCommand;
   private Command playCommand;
   private Command noCommand;
   private Command retryCommand;
   private Command stopCommand;
   private Command buyCommand;
   private Command createCommand;
   private Command freeCommand;
   private Command addCommand;
   private Command removeCommand;
   private Command searchCommand;
   private Command shareCommand;
   private Command uploadCommand;
   private Command helpCommand;
   private Command exitCommand;
   private Command downloadAllCommand;
   private Command moveCommand;
   private Command renameCommand;
   private Command editCommand;
   private Command sortCommand;
   private Command filterCommand;
   private Command refreshCommand;
   private Command settingsCommand;
   private Command copyCommand;
   private Command sendCommand;
   private Command pasteCommand;
   private Command confirmCommand;
   private Command closeCommand;
   private Command applyCommand;
   private Command nextCommand;
   private Command prevCommand;
   private Command replyCommand;
   /**
    * Maps an Integer item-type key to the Command array built for it. Entries are added on first
    * request and never removed, and every caller shares the same arrays.
    */
   private final Hashtable commandSets = new Hashtable();
   /**
    * Created on the first getInstance call and kept from then on.
    */
   private static CommandRegistry instance;

   /**
    * Private, so getInstance is the only way to obtain the registry.
    */
   private CommandRegistry() {
   }

   /**
    * Returns the single registry, creating it the first time. Every later call yields the same
    * object, which keeps the per-command identity that callers compare with ==.
    */
   public static CommandRegistry getInstance() {
      if(instance == null) {
         instance = new CommandRegistry();
      }

      return instance;
   }

   /**
    * Built with type 4, the MIDP Command.OK constant, and priority 1, not with the Command.BACK
    * type. Screens recognise it by identity, not by its type.
    */
   public final Command getBackCommand() {
      if(this.backCommand == null) {
         // ResourceStrings.getInstance() is called before each lookup here and its result is not
         // used; the label itself comes from the static getString.
         ResourceStrings.getInstance();
         this.backCommand = new Command(ResourceStrings.getString(115), 4, 1);
      }

      return this.backCommand;
   }

   public final Command getDownloadCommand() {
      if(this.downloadCommand == null) {
         ResourceStrings.getInstance();
         this.downloadCommand = new Command(ResourceStrings.getString(314), 4, 1);
      }

      return this.downloadCommand;
   }

   public final Command getSaveCommand() {
      if(this.saveCommand == null) {
         ResourceStrings.getInstance();
         this.saveCommand = new Command(ResourceStrings.getString(183), 4, 1);
      }

      return this.saveCommand;
   }

   public final Command getCancelCommand() {
      if(this.cancelCommand == null) {
         ResourceStrings.getInstance();
         this.cancelCommand = new Command(ResourceStrings.getString(214), 4, 1);
      }

      return this.cancelCommand;
   }

   /**
    * Unlike the OK-type commands, this one uses type 2, Command.BACK. The open, details, help,
    * sort and upload commands use the same type.
    */
   public final Command getSelectCommand() {
      if(this.selectCommand == null) {
         ResourceStrings.getInstance();
         this.selectCommand = new Command(ResourceStrings.getString(161), 2, 1);
      }

      return this.selectCommand;
   }

   public final Command getOpenCommand() {
      if(this.openCommand == null) {
         ResourceStrings.getInstance();
         this.openCommand = new Command(ResourceStrings.getString(197), 2, 1);
      }

      return this.openCommand;
   }

   public final Command getDetailsCommand() {
      if(this.detailsCommand == null) {
         ResourceStrings.getInstance();
         this.detailsCommand = new Command(ResourceStrings.getString(196), 2, 1);
      }

      return this.detailsCommand;
   }

   /**
    * Play is in every set built by getCommands except those for keys 2, 10 and 20. FileInfoScreen
    * answers it with an SMS recommendation form.
    */
   public final Command getPlayCommand() {
      if(this.playCommand == null) {
         ResourceStrings.getInstance();
         this.playCommand = new Command(ResourceStrings.getString(224), 4, 1);
      }

      return this.playCommand;
   }

   /**
    * getCommands puts Yes only in the subscribe set and the default set.
    */
   public final Command getYesCommand() {
      if(this.yesCommand == null) {
         ResourceStrings.getInstance();
         this.yesCommand = new Command(ResourceStrings.getString(6), 4, 1);
      }

      return this.yesCommand;
   }

   public final Command getNoCommand() {
      if(this.noCommand == null) {
         ResourceStrings.getInstance();
         this.noCommand = new Command(ResourceStrings.getString(7), 4, 1);
      }

      return this.noCommand;
   }

   public final Command getRetryCommand() {
      if(this.retryCommand == null) {
         ResourceStrings.getInstance();
         this.retryCommand = new Command(ResourceStrings.getString(258), 4, 1);
      }

      return this.retryCommand;
   }

   public final Command getStopCommand() {
      if(this.stopCommand == null) {
         ResourceStrings.getInstance();
         this.stopCommand = new Command(ResourceStrings.getString(253), 4, 1);
      }

      return this.stopCommand;
   }

   public final Command getBuyCommand() {
      if(this.buyCommand == null) {
         ResourceStrings.getInstance();
         this.buyCommand = new Command(ResourceStrings.getString(40), 4, 1);
      }

      return this.buyCommand;
   }

   /**
    * Ed2kDetailsScreen leaves this command out of its overflow list. FileInfoScreen also treats
    * its arrival in addCommand as the sign that the item is free.
    */
   public final Command getFreeCommand() {
      if(this.freeCommand == null) {
         ResourceStrings.getInstance();
         this.freeCommand = new Command(ResourceStrings.getString(116), 4, 1);
      }

      return this.freeCommand;
   }

   /**
    * Only the set for key 10 includes Remove and Retry.
    */
   public final Command getRemoveCommand() {
      if(this.removeCommand == null) {
         ResourceStrings.getInstance();
         this.removeCommand = new Command(ResourceStrings.getString(257), 4, 1);
      }

      return this.removeCommand;
   }

   public final Command getAddCommand() {
      if(this.addCommand == null) {
         ResourceStrings.getInstance();
         this.addCommand = new Command(ResourceStrings.getString(215), 4, 1);
      }

      return this.addCommand;
   }

   public final Command getSearchCommand() {
      if(this.searchCommand == null) {
         ResourceStrings.getInstance();
         this.searchCommand = new Command(ResourceStrings.getString(287), 4, 1);
      }

      return this.searchCommand;
   }

   public final Command getShareCommand() {
      if(this.shareCommand == null) {
         ResourceStrings.getInstance();
         this.shareCommand = new Command(ResourceStrings.getString(97), 4, 1);
      }

      return this.shareCommand;
   }

   public final Command getHelpCommand() {
      if(this.helpCommand == null) {
         ResourceStrings.getInstance();
         this.helpCommand = new Command(ResourceStrings.getString(286), 2, 1);
      }

      return this.helpCommand;
   }

   /**
    * FileInfoScreen and Ed2kDetailsScreen append this command to their overflow menu only for a
    * selected item. Both answer it by asking DownloadsTab to confirm a delete.
    */
   public final Command getExitCommand() {
      if(this.exitCommand == null) {
         ResourceStrings.getInstance();
         this.exitCommand = new Command(ResourceStrings.getString(69), 4, 1);
      }

      return this.exitCommand;
   }

   /**
    * The PagedMenu entries in the detail screens pair this command with their own label text, so
    * the text shown there may differ from this command's label.
    */
   public final Command getDownloadAllCommand() {
      if(this.downloadAllCommand == null) {
         ResourceStrings.getInstance();
         this.downloadAllCommand = new Command(ResourceStrings.getString(206), 4, 1);
      }

      return this.downloadAllCommand;
   }

   public final Command getMoveCommand() {
      if(this.moveCommand == null) {
         ResourceStrings.getInstance();
         this.moveCommand = new Command(ResourceStrings.getString(235), 4, 1);
      }

      return this.moveCommand;
   }

   public final Command getRenameCommand() {
      if(this.renameCommand == null) {
         ResourceStrings.getInstance();
         this.renameCommand = new Command(ResourceStrings.getString(307), 4, 1);
      }

      return this.renameCommand;
   }

   public final Command getEditCommand() {
      if(this.editCommand == null) {
         ResourceStrings.getInstance();
         this.editCommand = new Command(ResourceStrings.getString(130), 4, 1);
      }

      return this.editCommand;
   }

   public final Command getSortCommand() {
      if(this.sortCommand == null) {
         ResourceStrings.getInstance();
         this.sortCommand = new Command(ResourceStrings.getString(167), 2, 1);
      }

      return this.sortCommand;
   }

   public final Command getFilterCommand() {
      if(this.filterCommand == null) {
         ResourceStrings.getInstance();
         this.filterCommand = new Command(ResourceStrings.getString(43), 4, 1);
      }

      return this.filterCommand;
   }

   /**
    * Appears in a command set only for key 2, next to Buy.
    */
   public final Command getRefreshCommand() {
      if(this.refreshCommand == null) {
         ResourceStrings.getInstance();
         this.refreshCommand = new Command(ResourceStrings.getString(8), 4, 1);
      }

      return this.refreshCommand;
   }

   public final Command getSettingsCommand() {
      if(this.settingsCommand == null) {
         ResourceStrings.getInstance();
         this.settingsCommand = new Command(ResourceStrings.getString(129), 4, 1);
      }

      return this.settingsCommand;
   }

   public final Command getCopyCommand() {
      if(this.copyCommand == null) {
         ResourceStrings.getInstance();
         this.copyCommand = new Command(ResourceStrings.getString(137), 4, 1);
      }

      return this.copyCommand;
   }

   /**
    * Ed2kDetailsScreen and FileInfoScreen set this as a screen command alongside Details, and the
    * set for key 20 pairs it with Back.
    */
   public final Command getInfoCommand() {
      if(this.infoCommand == null) {
         ResourceStrings.getInstance();
         this.infoCommand = new Command(ResourceStrings.getString(27), 4, 1);
      }

      return this.infoCommand;
   }

   public final Command getPasteCommand() {
      if(this.pasteCommand == null) {
         ResourceStrings.getInstance();
         this.pasteCommand = new Command(ResourceStrings.getString(93), 4, 1);
      }

      return this.pasteCommand;
   }

   /**
    * The only command here with priority 8. In MIDP a larger number means lower importance, so the
    * device ranks it after priority-1 commands of the same type.
    */
   public final Command getConfirmCommand() {
      if(this.confirmCommand == null) {
         ResourceStrings.getInstance();
         this.confirmCommand = new Command(ResourceStrings.getString(151), 4, 8);
      }

      return this.confirmCommand;
   }

   public final Command getCloseCommand() {
      if(this.closeCommand == null) {
         ResourceStrings.getInstance();
         this.closeCommand = new Command(ResourceStrings.getString(89), 4, 1);
      }

      return this.closeCommand;
   }

   public final Command getApplyCommand() {
      if(this.applyCommand == null) {
         ResourceStrings.getInstance();
         this.applyCommand = new Command(ResourceStrings.getString(132), 4, 1);
      }

      return this.applyCommand;
   }

   public final Command getNextCommand() {
      if(this.nextCommand == null) {
         ResourceStrings.getInstance();
         this.nextCommand = new Command(ResourceStrings.getString(333), 4, 1);
      }

      return this.nextCommand;
   }

   public final Command getPrevCommand() {
      if(this.prevCommand == null) {
         ResourceStrings.getInstance();
         this.prevCommand = new Command(ResourceStrings.getString(334), 4, 1);
      }

      return this.prevCommand;
   }

   /**
    * Type 2 like the select command; getCommands puts it last in the default set.
    */
   public final Command getUploadCommand() {
      if(this.uploadCommand == null) {
         ResourceStrings.getInstance();
         this.uploadCommand = new Command(ResourceStrings.getString(320), 2, 1);
      }

      return this.uploadCommand;
   }

   public final Command getCreateCommand() {
      if(this.createCommand == null) {
         ResourceStrings.getInstance();
         this.createCommand = new Command(ResourceStrings.getString(185), 4, 1);
      }

      return this.createCommand;
   }

   public final Command getReplyCommand() {
      if(this.replyCommand == null) {
         ResourceStrings.getInstance();
         this.replyCommand = new Command(ResourceStrings.getString(225), 4, 1);
      }

      return this.replyCommand;
   }

   /**
    * The shared commands for an item type: 0 ed2k file, 1 catalog song, 2 identified P2P song
    * (CopyrightForm), 100 song in the bonus catalog, 6 ringtone, 10 subscribe, 11 priced item,
    * 20 profile; any other key is a feed type.
    * Each array is built once.
    */
   public final Command[] getCommands(int key) {
      // Boxes the key because Hashtable needs object keys. Equal ints give equal Integers, so a
      // repeated key finds the earlier array.
      Integer k = new Integer(key);
      Command[] commands = (Command[])this.commandSets.get(k);
      // On the first request for a key, the array is built and then stored, so the same array is
      // returned from then on. Example: getCommands(11) builds {Back, Buy, Add, Play} and caches
      // it under 11; a second getCommands(11) returns that very array.
      if(commands == null) {
         switch(key) {
         case 0:
            commands = new Command[]{this.getBackCommand(), this.getFreeCommand(), this.getPlayCommand()};
            break;
         // Keys 1 and 11 get arrays with the same commands, but each key is cached as its own
         // array object.
         case 1:
         case 11:
            commands = new Command[]{this.getBackCommand(), this.getBuyCommand(), this.getAddCommand(), this.getPlayCommand()};
            break;
         case 6:
            // A ringtone has no preview: Add (Preview) is a song's.
            commands = new Command[]{this.getBackCommand(), this.getBuyCommand(), this.getPlayCommand()};
            break;
         case 100:
            commands = new Command[]{this.getBackCommand(), this.getFreeCommand(), this.getAddCommand(), this.getPlayCommand()};
            break;
         // The only set without Back; it holds just Buy and Refresh.
         case 2:
            commands = new Command[]{this.getBuyCommand(), this.getRefreshCommand()};
            break;
         case 10:
            commands = new Command[]{this.getBackCommand(), this.getDownloadCommand(), this.getYesCommand(), this.getRemoveCommand(), this.getRetryCommand()};
            break;
         case 20:
            // A profile's menu has its own four actions (ProfileDetailsForm); Back returns to it.
            commands = new Command[]{this.getBackCommand(), this.getInfoCommand()};
            break;
         default:
            // getUploadCommand is the vote ItemDetailsScreen handles.
            commands = new Command[]{this.getBackCommand(), this.getDownloadCommand(), this.getFreeCommand(), this.getYesCommand(), this.getPlayCommand(), this.getUploadCommand()};
         }

         // Stored for every key, including unknown keys that took the default branch, so each
         // distinct key ever requested adds one entry.
         this.commandSets.put(k, commands);
      }

      return commands;
   }

   public final Command getSendCommand() {
      if(this.sendCommand == null) {
         ResourceStrings.getInstance();
         this.sendCommand = new Command(ResourceStrings.getString(332), 4, 1);
      }

      return this.sendCommand;
   }
}
