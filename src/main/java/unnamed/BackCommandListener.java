/*
 * Closes the top canvas layer, then flags the stored ChatMessage as spam-reported through
 * ChatMessage.markSpamReported.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class BackCommandListener
        implements ActionHandler
{

    BackCommandListener(ChatMessage _message)
    {
        message = _message;
    }

    public final void onCommand(Command command, ListItem2 source)
    {
        FireCanvas.getInstance((Display) null).popLayer();
        ChatMessage.markSpamReported(message, true);
    }

    private final ChatMessage message;
}
