package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Command listener that pops the current layer of the shared FireCanvas for any command.
 */
final class ResetCommandListener implements ActionHandler {
  ResetCommandListener(MenuGrid menus) {}

  public final void onCommand(Command command, ListItem2 item) {
    // Every command closes the top layer of the shared canvas; the menus argument is not kept.
    FireCanvas.getInstance(null).popLayer();
  }
}
