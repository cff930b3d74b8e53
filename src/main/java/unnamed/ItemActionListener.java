/*
 * Answers a removal dialog for one friend. Every command first pops the dialog layer, and only the
 * Upload command then has FriendRemover send the removal for the stored friend.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class ItemActionListener implements ActionHandler {

    private final FriendRemover owner;
    private final CatalogItem2 target;

    ItemActionListener(FriendRemover remover, CatalogItem2 friend) {
        owner = remover;
        target = friend;
    }

    public final void onCommand(Command c, ListItem2 view) {
        FireCanvas.getInstance((Display) null).popLayer();

        if(c == CommandRegistry.getInstance().getUploadCommand())
            FriendRemover.sendRemove(owner, (CatalogItem) target);
    }
}
