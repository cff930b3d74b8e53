/*
 * Handles commands from search result lists. Details opens a command menu that depends on the kind
 * of the selected item; each menu is built on first use and cached. Other commands go to
 * navigation, store, purchase, download or track-detail actions. The static confirmAction,
 * openItem and copyItem decide how an item is acquired: through a store purchase, a ringtone
 * purchase, a content check, a confirmation alert, or BillingManager.purchase followed by queuing
 * a DownloadTask. selectedItem carries the current selection from one command to the next.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class SearchResultHandler2 implements ActionHandler
{
  private final SearchManager navigator;
  private final Command[] sideCommands;
  private final Command[] menuCommands;
  /**
   * Set from the list selection on each command, and used by later commands that carry no list of
   * their own.
   */
  private ListItem selectedItem;
  /**
   * Menus cached per command set, built on first use with this handler as their listener.
   */
  private CommandListScreen feedMenu;
  private CommandListScreen songMenu;
  private CommandListScreen subscribeMenu;
  private CommandListScreen ringtoneMenu;
  private CommandListScreen infoMenu;
  private CommandListScreen fileMenu;
  public SearchResultHandler2(SearchManager navigator)
  {
    this.navigator = navigator;
    sideCommands = new Command[2];
    sideCommands[0] = CommandRegistry.getInstance().getInfoCommand();
    sideCommands[1] = CommandRegistry.getInstance().getDetailsCommand();
    menuCommands = new Command[2];
    menuCommands[0] = new Command(
    ResourceStrings.getInstance().getString(115),
    Command.OK,
    1);
    menuCommands[1] = new Command(
    ResourceStrings.getInstance().getString(224),
    Command.OK,
    3);
  }

  /**
   * getCount acts as the item kind: 5 is cast to FeedItem, 1 to SongItem, 6 to Ringtone and 0 to
   * MediaItemInfo. It decides which menu or action applies.
   */
  public final void onCommand(Command command, ListItem2 visualItem)
  {
    Logger.log("Search result listener received command");
    if ((visualItem instanceof ListBox))
    {
      selectedItem = ((ListItem)((ListBox)visualItem).getSelectedItem().getValue());
    }
    if (command == CommandRegistry.getInstance().getDetailsCommand())
    {
      ListBox selectedItemBox = null;
    	
      // The details command expects visualItem to be a ListScreen whose selected item is a
      // ListBox; anything else fails the cast.
      if  ((selectedItemBox = (ListBox)((ListScreen)visualItem).getSelectedItem()) != null)
      {
    	  selectedItem = ((ListItem)selectedItemBox.getSelectedItem().getValue());
    	  
        if (selectedItem.getCount() == 5)
        {
          int typeFlag = ((FeedItem)selectedItem).getType();
          String finalField;
          // A kind 5 item whose slot has a product field other than "0" gets the info menu (set
          // 11). Otherwise subscription type 10 gets set 10 and any other type gets set 5.
          if ((finalField = BillingManager.getProductField(
          ((FeedItem)selectedItem).getSlot())) != null && !finalField.equals("0"))
          {
            FireCanvas.getInstance((Display)null).pushLayer(getInfoMenu());
          }
          else if (typeFlag == 10)
          {
            FireCanvas.getInstance((Display)null).
            pushLayer(
            getSubscribeMenu());
          }
          else
          {
            FireCanvas.getInstance((Display)null).
            pushLayer(
            feedMenu == null ? (feedMenu = buildMenu(5)) : feedMenu);
          }
        }
        else if (selectedItem.getCount() == 1)
        {
          FireCanvas.getInstance((Display)null).
          pushLayer(
          songMenu == null ? (songMenu = buildMenu(1)) : songMenu);
        }
        else if (selectedItem.getCount() == 6)
        {
          FireCanvas.getInstance((Display)null).pushLayer(
          ringtoneMenu == null ? (ringtoneMenu = buildMenu(6)) : ringtoneMenu);
        }
        else if (selectedItem.getCount() == 10)
        {
          FireCanvas.getInstance((Display)null).
          pushLayer(
          getSubscribeMenu());
        }
        else if (selectedItem.getCount() == 11)
        {
          FireCanvas.getInstance((Display)null).
          pushLayer(
          getInfoMenu());
        }
        else if (selectedItem.getCount() == 0)
        {
          FireCanvas.getInstance((Display)null).pushLayer(
          fileMenu == null ? (fileMenu = buildMenu(0)) : fileMenu);
        }
      }
    }
    else if (command == CommandRegistry.getInstance().getInfoCommand())
    {
      navigator.goBack();
    }
    else if (
      command == CommandRegistry.getInstance().getPlayCommand())
    {
      StoreController.showDialog(selectedItem);
    }
    else
    {
      int commandSet = 5;
      // Re-attaches the commands for the item's kind, with this handler as listener. A kind 5 item
      // uses its own type as the command set.
      if (command == CommandRegistry.getInstance().getBackCommand())
      {
        if (selectedItem.getCount() == 5)
        {
          commandSet = ((FeedItem)selectedItem).getType();
        }
        else
        {
          commandSet = selectedItem.getCount();
        }
        selectedItem.addCommands(
        CommandRegistry.getInstance().getCommands(commandSet),
        this);
      }
      else if (command == CommandRegistry.getInstance().getYesCommand())
      {
        StoreController.getInstance().openProfile((FeedItem)
        selectedItem);
      }
      else if (
        command == CommandRegistry.getInstance().getDownloadCommand())
      {
        StoreController.getInstance().processPurchase(FireCanvas.getInstance((
        Display)null).getCurrentPanel(), (FeedItem)selectedItem);
      }
      else if (
        command == CommandRegistry.getInstance().getBuyCommand() ||
        command ==
        CommandRegistry.getInstance().getFreeCommand())
      {
        confirmAction(selectedItem, false);
      }
      else if (
        command == CommandRegistry.getInstance().getAddCommand())
      {
        DetailLoader.open(((SongItem)selectedItem).getTrack(), FireCanvas.getInstance((Display)null).getCurrentPanel());
      }
    }
  }

  private CommandListScreen getSubscribeMenu()
  {
    return subscribeMenu == null ? (subscribeMenu = buildMenu(10)) : subscribeMenu;
  }

  private CommandListScreen getInfoMenu()
  {
    return infoMenu == null ? (infoMenu = buildMenu(11)) : infoMenu;
  }
  
  /**
   * Builds a menu from the given command set, registering this handler as its listener.
   */
  private CommandListScreen buildMenu(int commandSet)
  {
    CommandListScreen menu = new CommandListScreen();
    Command[] commands = CommandRegistry.getInstance().getCommands(commandSet);
    for (int n = 0; n < commands.length; n++)
    {
      // Without an identity the remove, yes and retry commands are hidden
      if (SettingsManager.getInstance().getIdentity() != null || 
    		  ( commands[n] != CommandRegistry.getInstance().getRemoveCommand() && 
    		  commands[n] != CommandRegistry.getInstance().getYesCommand() && 
    		  commands[n] != CommandRegistry.getInstance().getRetryCommand()))
      {
        menu.addCommandItem(commands[n]);
      }
    }
    menu.setCommandListenerFor(this);
    return menu;
  }

  public final Command[] getSideCommands()
  {
    return sideCommands;
  }

  /**
   * The checks run in a fixed order: store purchase first, then ringtone, then already queued,
   * then content check, then confirmation. For a song not yet queued with bandwidthCondition
   * false, the header is string 58 plus string 56 and the footer is string 216, ": " and the
   * album, with BackCommandListener4. When bandwidthCondition is true, the header uses string 57,
   * there is no footer, and DownloadCommandListener is used.
   */
  public static void confirmAction(ListItem item, boolean bandwidthCondition)
  {
    // The kind checks come first, so the FeedItem casts only run for kinds other than 6, 1 and 0.
    if (((item.getCount() != 6) && (item.getCount() != 1)) && 
    (item.getCount() != 0) &&
    (BillingManager.getProductField(((FeedItem)item).getSlot()) != null) &&
    (!BillingManager.getProductField(((FeedItem)item).getSlot())
    .equals("0")))
    {
      StoreController.getInstance().buyItem((FeedItem)item);
    }
    else if (item.getCount() == 6)
    {
      RingtoneForm.confirmPurchase((Ringtone)item);
    }
    else if (DownloadQueue.getInstance().
      hasDownloadFor(item))
    {
      FireCanvas.getInstance((Display)null).getCurrentPanel().
      showPopup(
      ResourceStrings.getInstance().getString(245), null);
    }
    else if ((item.getCount() == 0) && (item.getCommandCode() == 102))
    {
      ContentCheckTask task = 
      new ContentCheckTask((MediaItemInfo)item, 1);
      task.start();
    }
    else if ((item.getCount() == 0) && (item.getCommandCode() == 101))
    {
      ContentCheckTask task = 
      new ContentCheckTask((MediaItemInfo)item, 2);
      task.start();
    }
    else
    {
      String buyText = ResourceStrings.getInstance().getString(58);
      String header = item.getCount() == 1 &&
      !bandwidthCondition ? 
      buyText + ResourceStrings.getInstance().getString(56) :
      buyText + ResourceStrings.getInstance().getString(57);
      String footerText = null;
      if ((item.getCount() == 1) && !bandwidthCondition)
      {
        footerText = ResourceStrings.getInstance().getString(216) + ": " +
        ((SongItem)item).getAlbum();
      }
      if (!bandwidthCondition)
      {
        MobilBoom.getInstance().
        showAlert(header, footerText, 
        new BackCommandListener4(
        item));
      }
      else
      {
        MobilBoom.getInstance().
        showAlert(header, footerText, 
        new DownloadCommandListener(
        item));
      }
    }
  }

  /**
   * Only songs (kind 1) go through the queue and billing checks. Any other kind starts a
   * DeferredRefresh on a minimum-priority thread.
   */
  public static void openItem(ListItem item, boolean mode)
  {
    if (item.getCount() == 1)
    {
      long songId = ((SongItem)item).getId();
      if (DownloadQueue.getInstance().hasDownloadFor(item))
      {
        MobilBoom.setCurrent(
        new Alert("", 
        ResourceStrings.getInstance().getString(245),
        null, AlertType.INFO));
      }
      else if (!DownloadQueue.getInstance().hasRoom())
      {
        MobilBoom.setCurrent(
        new Alert("", 
        ResourceStrings.getInstance().getString(114),
        null, AlertType.INFO));
      }
      else
      {
        try
        {
          // mode true skips billing. Otherwise the item's rank serves as both flag and type, and
          // its album as the credentials.
          if (mode)
          {
            copyItem(item);
          }
          else if (BillingManager.purchase(
          songId, item.getRank(), 
          item.getRank(), 
          ((SongItem)item).getAlbum()))
          {
            copyItem(item);
          }
        }
        catch (ErrorCodeException ex)
        {
          // Code 7 still copies the item. Code 8 means online registration has taken over, so
          // nothing is shown. Any other code shows string 299.
          if (ex.getCode() == 7)
          {
            copyItem(item);
          }
          else if (ex.getCode() == 8)
          {
            Logger.log(
            "Online registration started, skipping purchase.");
          }
          else
          {
            FireCanvas.getInstance((Display)null).getCurrentPanel().
            showPopup(
            ResourceStrings.getInstance().getString(299), null);
          }
        }
      }
    }
    else
    {
      Thread refreshThread = new Thread(new DeferredRefresh(item));
      refreshThread.setPriority(Thread.MIN_PRIORITY);
      refreshThread.start();
    }
  }

  /**
   * Wraps the item in a new empty instance of the same kind and queues it as a DownloadTask.
   * Unknown kinds are logged and nothing is queued.
   */
  private static void copyItem(ListItem element)
  {
    ListItem clone = null;
    String messageText = null;
    switch (element.getCount())
    {
    case 1:
      clone = new SongItem();
      break;
    case 6:
      clone = new Ringtone();
      break;
    case 5:
      clone = new FeedItem();
      break;
    case 0:
      clone = new MediaItemInfo();
      break;
    default:
      Logger.
        log("Error ! Cant recognize type of object to copy : " +
        element.getCount());
      return;
    }
    clone.addChild(element);
    DownloadTask newDownload = new DownloadTask(clone);
    int outcome = MobilBoom.getInstance().downloadQueue.addDownload(newDownload, true);
    // Queue outcomes map to messages: 0 gives string 114, 1 gives 113, 2 gives 245 and 3 gives 54.
    // Any other outcome leaves the message null. On outcome 1, a kind 0 item is also reported with
    // its hash and the current proxy server's URL and subtitle.
    switch (outcome)
    {
    default:
      break;
    case 3:
      messageText = ResourceStrings.getInstance().getString(54);
      break;
    case 2:
      messageText = ResourceStrings.getInstance().getString(245);
      break;
    case 0:
      messageText = ResourceStrings.getInstance().getString(114);
      break;
    case 1:
      messageText = ResourceStrings.getInstance().getString(113);
      if (clone.getCount() == 0)
      {
        NetworkUtil.reportEd2kAdd(clone.getDescription(), 
        ((MediaItemInfo)clone).getHash(), clone.getCommandCode(),
        SettingsManager.getInstance().getProxyRotator().getCurrentServer().
        getUrl(),
        SettingsManager.getInstance().getProxyRotator().getCurrentServer().
        getSubtitle());
      }
      break;
    }
    FireCanvas.getInstance((Display)null).
    getCurrentPanel().
    showPopup(messageText, null);
  }

  /**
   * Package-visible route to copyItem for callers outside this class.
   */
  static void copyItemDirect(ListItem element, boolean mode)
  {
    copyItem(element);
  }
}
