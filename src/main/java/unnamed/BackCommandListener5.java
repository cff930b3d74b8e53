/*
 * Closes the similar songs view on any command: the form is flagged as loaded first, then the top
 * layer is popped; command and item are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class BackCommandListener5 implements ActionHandler {
    private final SimilarSongsForm owner;

    BackCommandListener5(SimilarSongsForm form) {
        this.owner = form;
    }

    public final void onCommand(Command command, ListItem2 item) {
        SimilarSongsForm.markSimilarLoaded(this.owner, true);
        FireCanvas.getInstance((Display) null).popLayer();
    }
}
