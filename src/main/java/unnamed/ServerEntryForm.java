/*
 * Shows a form with a prompt, one text field and two commands. The back command returns to the
 * screen that opened the form. The OK command sends the field's text through
 * NetworkUtil.sendFeedback and shows a confirmation popup; when the field is empty it shows a
 * different popup and sends nothing.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class ServerEntryForm extends ListScreen implements ActionHandler {
  private final Command okCommand;

  private final Command backCommand;

  private final ListScreen parentScreen;

  private final ImageTextPanel feedbackField;

  public ServerEntryForm(ListScreen parentScreen) {
    setTitle(ResourceStrings.getInstance().getString(98));
    okCommand = CommandRegistry.getInstance().getHelpCommand();
    backCommand = CommandRegistry.getInstance().getInfoCommand();
    this.parentScreen = parentScreen;
    addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(330)));
    feedbackField = MobilBoom.createTitle(null);
    addItem(feedbackField);
    setCommand(okCommand);
    setCommand(backCommand);
    // Registers the form as its own handler, so onCommand receives both commands.
    setCommandListenerFor(this);
  }

  public final void onCommand(Command command, ListItem2 target) {
    if (command == backCommand) {
      MobilBoom.getInstance().showForm(parentScreen);
    } else if (command == okCommand) {
      if (feedbackField.getText().length() == 0) {
        FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(
            ResourceStrings.getInstance().getString(331), null);
      } else {
        NetworkUtil.sendFeedback(feedbackField.getText());
        FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(
            ResourceStrings.getInstance().getString(170), null);
      }
    }
  }
}
