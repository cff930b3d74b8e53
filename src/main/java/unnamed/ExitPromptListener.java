/*
 * Dismisses a prompt's layer on any command. Only the upload command records the panel now current
 * as the return screen and switches to the downloads default tab.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ExitPromptListener implements ActionHandler {
    ExitPromptListener(DownloadQueueWorker worker) {
    }

    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance((Display) null).popLayer();

        if (command == CommandRegistry.getInstance().getUploadCommand()) {
            // Read after popLayer, so the saved panel is the one that was under the prompt.
            MobilBoom.getInstance().setReturnScreen(FireCanvas.getInstance((Display) null).getCurrentPanel());
            DownloadsTab.getInstance().selectDefaultTab();
        }
    }
}
