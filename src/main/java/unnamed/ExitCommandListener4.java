/*
 * Handles a command by marking the owning chat message as spam-reported and then popping the top
 * layer of the shared canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ExitCommandListener4 implements ActionHandler {
  private final ChatMessage owner;

  ExitCommandListener4(ChatMessage owner) {
    this.owner = owner;
  }

  public final void onCommand(Command command, ListItem2 item) {
    ChatMessage.markSpamReported(this.owner, true);
    FireCanvas.getInstance((Display) null).popLayer();
  }
}
