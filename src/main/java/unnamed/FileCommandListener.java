package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class FileCommandListener implements ActionHandler {
    private final Ringtone owner;

    FileCommandListener(Ringtone ringtone) {
        super();
        this.owner = ringtone;
    }

    /**
     * The layer is closed for every command; only the upload command triggers a purchase.
     */
    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance((Display) null).popLayer();
        if(command == CommandRegistry.getInstance().getUploadCommand()) {
            RingtoneForm.buy(this.owner);
        }
    }
}
