/*
 * The upload command from CommandRegistry exits the app. Any other command pops the top layer off
 * the display manager, with no touch-lock check.
 */
package com.dalnotia.peerbox.core;

import javax.microedition.lcdui.Command;

import unnamed.ActionHandler;
import unnamed.CommandRegistry;
import unnamed.ListItem2;

final class MenuCommandListener
        implements ActionHandler {
    private final MobilBoom boom;

    MenuCommandListener(MobilBoom boom) {
        this.boom = boom;
    }

    public final void onCommand(Command cmd, ListItem2 item) {
        if (cmd == CommandRegistry.getInstance().getUploadCommand()) {
            this.boom.exit();
        } else {
            MobilBoom.getDisplayManager().popLayer();
        }
    }
}
