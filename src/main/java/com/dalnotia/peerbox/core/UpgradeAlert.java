/*
 * Screen offering an upgrade from a message of the form "address text": the part before the first
 * space is the upgrade address, and the trimmed rest is shown. Its close command exits the app.
 * Its upgrade command asks the platform to open the address and then exits.
 */
package com.dalnotia.peerbox.core;

import javax.microedition.lcdui.Command;

import unnamed.ActionHandler;
import unnamed.ImageTextPanel;
import unnamed.ListItem2;
import unnamed.ListScreen;
import unnamed.ResourceStrings;

public final class UpgradeAlert
        extends ListScreen
        implements ActionHandler {
    private Command closeCommand;
    private Command upgradeCommand;
    private String upgradeUrl;

    public UpgradeAlert(MobilBoom boom, String message) {
        super();
        this.setTitle("PeerBox Upgrade");
        int sep;
        String info;
        // Without a space, the whole message becomes the address and string 28 is shown instead.
        // Example: "X Y Z" gives address "X" and text "Y Z".
        if ((sep = message.indexOf(" ")) == -1) {
            info = ResourceStrings.getInstance().getString(28);
        } else {
            info = message.substring(sep + 1).trim();
        }
        this.addItem(new ImageTextPanel(info));
        if (sep != -1) {
            this.upgradeUrl = message.substring(0, sep).trim();
        } else {
            this.upgradeUrl = message;
        }
        this.closeCommand = new Command(ResourceStrings.getInstance().getString(185), Command.OK, 1);
        this.upgradeCommand = new Command(ResourceStrings.getInstance().getString(320), Command.BACK, 2);
        this.setCommand(this.closeCommand);
        this.setCommand(this.upgradeCommand);
        this.setCommandListenerFor(this);
    }

    public final void onCommand(Command command, ListItem2 item) {
        if (command == this.closeCommand) {
            MobilBoom.getInstance().exit();
        }
        if (command == this.upgradeCommand) {
            // If platformRequest throws, the exception is ignored and the app stays open.
            try {
                MobilBoom.getInstance().platformRequest(this.upgradeUrl);
                MobilBoom.getInstance().exit();
            } catch (Exception ex) {
            }
        }
    }
}
