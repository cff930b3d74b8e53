/*
 * Handles a command by setting the owning details screen's reload flag and then popping the top
 * layer of the shared canvas, ignoring both arguments.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class CancelCommandListener2 implements ActionHandler {
  private final ItemDetailsScreen owner;

  CancelCommandListener2(ItemDetailsScreen owner) {
    this.owner = owner;
  }

  public final void onCommand(Command ignored, ListItem2 context) {
    ItemDetailsScreen.setReloadPending(this.owner, true);
    FireCanvas.getInstance((Display) null).popLayer();
  }
}
