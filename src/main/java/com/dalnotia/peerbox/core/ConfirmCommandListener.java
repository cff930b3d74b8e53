package com.dalnotia.peerbox.core;

import javax.microedition.lcdui.Command;

import unnamed.ActionHandler;
import unnamed.ListItem2;

/**
 * Handles every command the same way: it marks the menu as showing, then opens the menu grid.
 */
final class ConfirmCommandListener
        implements ActionHandler {
    private final MobilBoom boom;

    ConfirmCommandListener(MobilBoom boom) {
        this.boom = boom;
    }

    public final void onCommand(Command command, ListItem2 item) {
        MobilBoom.setShowingMenu(this.boom, true);
        MobilBoom.getInstance().showMenuGrid();
    }
}
