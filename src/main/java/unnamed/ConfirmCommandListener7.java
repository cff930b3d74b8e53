/*
 * Handles any command by marking the owning ServerSettingsForm's request as done and then
 * refreshing the main screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class ConfirmCommandListener7 implements ActionHandler
{
  private final ServerSettingsForm owner;
  ConfirmCommandListener7(ServerSettingsForm form)
  {
    this.owner = form;
  }

  public final void onCommand(Command command, ListItem2 item)
  {
    ServerSettingsForm.setRequestDone(owner, true);
    MobilBoom.refreshMainScreen();
  }
}
