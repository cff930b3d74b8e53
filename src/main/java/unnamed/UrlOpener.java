package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Opens the given URL when the matching alert command is chosen
 */
final class UrlOpener implements ActionHandler {

  /**
   * To open by platformRequest
   */
  private final String url;

  /**
   * Create new URL opener
   * @param url to open after pressing on the link
   */
  UrlOpener(String url) {
    this.url = url;
  }//end UrlOpener

  /**
   * Close the alert and launch the URL if the upload command was chosen
   * @param command command chosen in the alert
   */
  public final void onCommand(Command command, ListItem2 item) {
    // The alert is always closed, whichever command was chosen.
    FireCanvas.getInstance(null).popLayer();
    // The URL is opened only for the upload command. Failures are logged and no message is shown
    // to the user.
    if (command == CommandRegistry.getInstance().getUploadCommand()) {
      try {
        MobilBoom.getInstance().platformRequest(url);
      } catch (Exception e) {
        Logger.log("Can't open recived url BillingManager::makeOnlineCall: "+e.toString());
      }
    }
  }//end handleCommand
}//end UrlOpener
