package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class DismissListener3 implements ActionHandler {

    /**
     * The form argument is not kept.
     */
    DismissListener3(RegistrationForm form) {
        super();
    }

    /**
     * Any command just closes the top layer.
     */
    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance((Display) null).popLayer();
    }
}
