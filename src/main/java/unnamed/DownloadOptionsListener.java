/*
 * Handles the choice on a prompt raised from the SMS sender form. After the top layer is removed,
 * the upload command starts a credit check and any other command returns to the form's parent
 * screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class DownloadOptionsListener implements ActionHandler {
    private final SmsSenderForm panel;

    DownloadOptionsListener(SmsSenderForm mobileFriendInviteForm) {
        this.panel = mobileFriendInviteForm;
    }

    public final void onCommand(Command cmd, ListItem2 item) {
        // Popped before either branch, so the prompt goes away on every command.
        FireCanvas.getInstance((Display) null).popLayer();
        if (cmd == CommandRegistry.getInstance().getUploadCommand()) {
            MenuGrid.getInstance().checkCredit();
        } else {
            MobilBoom.getInstance().showForm(SmsSenderForm.getParentScreen(this.panel));
        }
    }
}
