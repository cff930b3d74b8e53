package com.dalnotia.peerbox.core;

import javax.microedition.lcdui.Command;

import unnamed.ActionHandler;
import unnamed.ListItem2;

/**
 * The retry command returns to the welcome screen, and any other command exits. The touch lock
 * blocks repeats.
 */
final class BackCommandListener
        implements ActionHandler {
    private final MobilBoom boom;

    BackCommandListener(MobilBoom boom) {
        this.boom = boom;
    }

    public final void onCommand(Command command, ListItem2 item) {
        if (MobilBoom.getDisplayManager().isTouchLocked()) {
            return;
        }
        MobilBoom.getDisplayManager().setTouchLocked(true);
        if (command == MobilBoom.getRetryCommand(this.boom)) {
            MobilBoom.showWelcomeOf(this.boom);
        } else {
            MobilBoom.getInstance().exit();
        }
    }
}
