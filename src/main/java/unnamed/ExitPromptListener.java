package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class ExitPromptListener implements ActionHandler {
    ExitPromptListener(DownloadQueueWorker worker) {
    }

    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance(null).popLayer();

        if (command == CommandRegistry.getInstance().getUploadCommand()) {
            MobilBoom.getInstance().setReturnScreen(FireCanvas.getInstance(null).getCurrentPanel());
            DownloadsTab.getInstance().selectDefaultTab();
        }
    }
}
