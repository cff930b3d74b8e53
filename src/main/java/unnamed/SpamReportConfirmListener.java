package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * Confirmation for a spam report; it is sent only when the upload command is chosen.
 */
final class SpamReportConfirmListener implements ActionHandler {
    private final ChatMessage viewForm;

    SpamReportConfirmListener(final ChatMessage viewForm)
    {
        this.viewForm = viewForm;
    }

    public final void handleCommand(final Command command, final UiElement item)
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
