package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;

/**
 * Command handler for the "my channel" screen: lists the user's own uploads and removes the
 * selected one. It owns one request, built on the first call to load and reused after that.
 */
public final class VideoRemover implements ActionHandler {
  private ContentLoader request;
  private boolean cancelled;
  private final ParentProvider parent;
  private final Command[] commands;

  /**
   * @param parent tab manager that gets the commands not handled here
   */
  public VideoRemover(ParentProvider parent) {
    this.parent = parent;
    commands = new Command[1];
    commands[0] = CommandRegistry.getInstance().getExitCommand();
  }

  public final void load() {
    if (request != null) {
      request.setCommandListener(this);
      request.reload();
      return;
    }
    ListScreen screen = new ListScreen();
    screen.setTitle(ResourceStrings.getInstance().getString(176));
    // The current panel is stored so that the info command can go back to it through
    // showReturnScreen.
    MobilBoom.getInstance().setReturnScreen(FireCanvas.getInstance(null).getCurrentPanel());
    screen.setCommand(CommandRegistry.getInstance().getInfoCommand());
    screen.setCommand(CommandRegistry.getInstance().getSortCommand());
    String url = "upload/GetChannelItems.ashx?ChannelID=249&User=" +
      NetworkUtil.urlEncode(RmsStore.getInstance().loadNick());
    request = new ContentLoader(url, FireCanvas.getInstance(null).getCurrentPanel(), screen,
      ResourceStrings.getInstance().getString(176));
    request.setExtraCommands(commands);
    request.setCommandListener(this);
    request.reload();
  }

  public final void onCommand(Command command, ListItem2 item) {
    if (command == commands[0]) {
      MobilBoom.getInstance().showAlert(ResourceStrings.getInstance().getString(70), null,
        new BackCommandListener6(this));
    } else if (command == CommandRegistry.getInstance().getInfoCommand()) {
      MobilBoom.getInstance().showReturnScreen();
    } else {
      if (parent != null && parent.getParent() != null) {
        parent.getParent().onCommand(command, item);
      }
    }
  }

  /**
   * Sends the removal of the selected upload to the server.
   */
  static void sendRemoval(VideoRemover remover) {
    remover.cancelled = false;
    FeedItem item = (FeedItem) (remover.request.getSelectedItem());
    MobilBoom.getInstance().runInBackground(new DismissListener(remover));
    NetworkUtil.retireItem(new BytesCallback(remover), item.getId());
  }

  /**
   * Marks the removal as cancelled so that its answer is ignored.
   */
  static boolean markCancelled(VideoRemover remover, boolean value) {
    remover.cancelled = true;
    return true;
  }

  /**
   * The caller has already popped the wait layer.
   */
  static void handleRemoveResponse(VideoRemover remover, byte[] result) {
    if (!remover.cancelled) {
      MainMenu.getInstance().setHighlight(true);
      String errorStr;
      if (result == null) {
        Logger.log("Unknown error in removing upload");
        errorStr = ResourceStrings.getInstance().getString(299);
      } else {
        ErrorInfo error = (ErrorInfo) PeerBoxParser.parsePacket(result);
        Logger.log("Server answer Code : " + error.getCode() + "  Message: "
          + error.getMessage());
        if (error.getCode() == 0) {
          errorStr = ResourceStrings.getInstance().getString(323);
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
  }
}
