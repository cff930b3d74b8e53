package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class CancelCommandListener implements ActionHandler {
    private final LoginForm owner;

    CancelCommandListener(LoginForm form) {
        super();
        this.owner = form;
    }

    /**
     * Closes the top layer and marks the password as sent, whatever command was chosen.
     */
    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance((Display) null).popLayer();
        LoginForm.markRecoveryCancelled(this.owner, true);
    }
}
