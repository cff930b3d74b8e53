/*
 * Passes every command and item on to the parent of the owning MainMenu's tab manager, and drops
 * them when that parent is null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ForwardingCommandListener implements ActionHandler
{
  private final MainMenu owner;
  ForwardingCommandListener(MainMenu menu)
  {
    this.owner = menu;
  }

  public final void onCommand(Command command, ListItem2 item)
  {
    if (MainMenu.getTabManager(owner).getParent() != null)
    {
      MainMenu.getTabManager(owner).getParent().onCommand(command, item);
    }
  }
}
