/*
 * Handles commands behind a touch lock. When touch is unlocked, it locks it so further presses
 * return early, then starts registration through NetworkUtil for the register command.
 */
package com.dalnotia.peerbox.core;

import javax.microedition.lcdui.Command;

import unnamed.ActionHandler;
import unnamed.ListItem2;
import unnamed.Logger;
import unnamed.NetworkUtil;

final class SubmitCommandListener
        implements ActionHandler {
    private final MobilBoom boom;

    SubmitCommandListener(MobilBoom boom) {
        this.boom = boom;
    }

    public final void onCommand(Command command, ListItem2 item) {
        Logger.log("Submit command received");
        if (MobilBoom.getDisplayManager().isTouchLocked()) {
            return;
        }
        MobilBoom.getDisplayManager().setTouchLocked(true);
        // Any command other than the register command exits the app.
        if (command == MobilBoom.getRegisterCommand(this.boom)) {
            NetworkUtil.startRegistration(this.boom);
        } else {
            MobilBoom.getInstance().exit();
        }
    }
}
