/*
 * Closes the top canvas layer first. Only when the command is the upload command does it send a
 * spam report for the stored chat message; any other command just dismisses the layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class SpamReportConfirmListener implements ActionHandler {
    private final ChatMessage viewForm;

    SpamReportConfirmListener(final ChatMessage viewForm)
    {
        this.viewForm = viewForm;
    }

    public final void onCommand(final Command command, final ListItem2 item)
    {
        FireCanvas.getInstance((Display) null).popLayer();

        if (command == CommandRegistry.getInstance().getUploadCommand()) {
            ChatMessage.sendSpamReport(viewForm);
            return;
        } else {
            return;
        }
    }
}
