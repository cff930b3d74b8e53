/*
 * Lets the user remove an item from a server-loaded favorites list. sendRequest builds the list
 * screen through a ContentLoader on its first call and reloads it on later calls. The paste
 * command opens a confirmation alert. sendRemoval sends the removal for the selected FeedItem
 * while a background layer is shown, and handleResponse pops that layer and reports the result,
 * unless markCancelled has set the shared cancelled flag first. sendRequest must run before
 * sendRemoval, which reads the selected item from request.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;

public final class FavoriteRemover implements ActionHandler {
  private ContentLoader request;
  private boolean cancelled;
  private final ParentProvider parent;
  /**
   * Holds exactly one entry, the paste command; onCommand matches it by reference.
   */
  private final Command[] commands;

  /**
   * Create new favorite remover
   *
   * @param parent tab manager that gets the commands not handled here
   */
  public FavoriteRemover(ParentProvider parent) {
    this.parent = parent;
    commands = new Command[1];
    commands[0] = CommandRegistry.getInstance().getPasteCommand();
  }

  /**
   * Create new favorite remover without a parent
   */
  public FavoriteRemover() {
    this(null);
  }

  public final void sendRequest() {
    // Later calls reuse the existing loader and only re-attach this listener, so the screen and
    // URL are built once.
    if (request != null) {
      request.setCommandListener(this);
      request.reload();
      return;
    }
    ListScreen screen = new ListScreen();
    screen.setTitle(ResourceStrings.getInstance()
      .getString(94));
    // The panel shown before loading becomes the return screen that the info command goes back to.
    MobilBoom.getInstance()
      .setReturnScreen(FireCanvas.getInstance(null).getCurrentPanel());
    screen.setCommand(CommandRegistry.getInstance().getInfoCommand());
    screen.setCommand(CommandRegistry.getInstance().getSortCommand());
    String url = "upload/GetChannelItems.ashx" +
      "?ChannelID=255&vimei=" +
      SettingsManager.getInstance().getDeviceId();
    request = new ContentLoader(url, FireCanvas.getInstance(null)
      .getCurrentPanel(), screen, ResourceStrings.getInstance()
      .getString(94));
    // Adds the paste command to the loaded screen so that it reaches onCommand below.
    request.setExtraCommands(commands);
    request.setCommandListener(this);
    request.reload();
  }

  /**
   * Handles the commands of the favorites screen
   *
   * @param command
   *          user pressed
   */
  public final void onCommand(Command command, ListItem2 item) {
    if (command == commands[0]) {
      MobilBoom.getInstance().showAlert(
        ResourceStrings.getInstance()
          .getString(91)
          , null,
        new ConfirmListener2(this));
    } else if (command == CommandRegistry.getInstance().getInfoCommand()) {
      MobilBoom.getInstance().showReturnScreen();
    } else {
      // Any other command is passed on only when both the parent and its parent exist; otherwise
      // it is dropped.
      if (parent != null && parent.getParent() != null) {
        parent.getParent().onCommand(command, item);
      }
    }
  }

  /**
   * Sends the removal of the selected favorite to the server
   */
  static void sendRemoval(FavoriteRemover remover) {
    // The flag is cleared before the fetch starts, so the answer is handled unless markCancelled
    // runs first.
    remover.cancelled = false;
    // A NullPointerException is thrown here if sendRequest never ran; the selected item must be a
    // FeedItem or the cast fails.
    FeedItem recipient = (FeedItem) (remover.request.getSelectedItem());

    MobilBoom.getInstance().runInBackground(new ExitCommandListener(remover));

    NetworkUtil.removeFavorite(new ByteArrayCallbackThree(remover),
      recipient.getId());
  }

  /**
   * Marks the removal as cancelled so that its answer is ignored
   */
  static boolean markCancelled(FavoriteRemover remover, boolean value) {
    remover.cancelled = true;
    return true;
  }

  static void handleResponse(FavoriteRemover remover, byte[] result) {
    // When cancelled, the answer is ignored entirely, including popping the layer.
    if (!remover.cancelled) {
      FireCanvas.getInstance(null).popLayer();
      MainMenu.getInstance().setHighlight(true);
      String errorStr;
      if (result == null) {
        Logger.log("Unknown error in removing favorite");
        errorStr = ResourceStrings.getInstance().getString(299);
      } else {
        ErrorInfo error = (ErrorInfo) PeerBoxParser.parsePacket(result);
        Logger.log("Server answer Code : " + error.getCode() + "  Message: "
          + error.getMessage());
        // Code 0 means success: show string 92 and refresh the list; any other code shows the
        // server's own message.
        if (error.getCode() == 0) {
          errorStr = ResourceStrings.getInstance().getString(92);
          String devId = SettingsManager.getInstance().getDeviceId();
          if (devId != null) {
            MainMenu.getInstance().setHighlight(true);
          }
          if (remover.request != null) {
            remover.request.refreshPages();
          }
        } else {
          errorStr = error.getMessage();
        }
      }
      FireCanvas.getInstance(null).getCurrentPanel().showPopup(errorStr, null);
    }
  }//end handleResponse
}
