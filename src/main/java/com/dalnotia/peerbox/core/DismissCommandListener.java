/*
 * Restarts the app for the command it was built with, unless touch is locked, and locks touch
 * before the restart so later presses return early. Any other command exits right away, even while
 * touch is locked.
 */
package com.dalnotia.peerbox.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import unnamed.ActionHandler;
import unnamed.FireCanvas;
import unnamed.ListItem2;

final class DismissCommandListener
        implements ActionHandler {
    private final Command command;
    private final MobilBoom boom;

    DismissCommandListener(MobilBoom boom, Command command) {
        this.boom = boom;
        this.command = command;
    }

    public final void onCommand(Command cmd, ListItem2 item) {
        if (cmd == this.command) {
            if (MobilBoom.getDisplayManager().isTouchLocked()) {
                return;
            }
            FireCanvas.getInstance((Display) null).setTouchLocked(true);
            MobilBoom.restartApp(this.boom);
        } else {
            this.boom.exit();
        }
    }
}
