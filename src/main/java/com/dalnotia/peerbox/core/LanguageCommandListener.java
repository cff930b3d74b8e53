/*
 * Applies the chosen language. The select command stores the selected item's value as the language
 * setting, applies it and opens the registration form; any other command exits.
 */
package com.dalnotia.peerbox.core;

import javax.microedition.lcdui.Command;

import unnamed.ActionHandler;
import unnamed.ListBox;
import unnamed.ListItem2;
import unnamed.Logger;

final class LanguageCommandListener implements ActionHandler {
    private final ListBox languageList;
    private final MobilBoom boom;

    LanguageCommandListener(MobilBoom boom, ListBox list) {
        this.boom = boom;
        this.languageList = list;
    }

    public final void onCommand(Command command, ListItem2 item) {
        Logger.log("Language command: " + command.toString());
        // Touch is locked before the command is checked, and without first testing the lock as the
        // other listeners do.
        MobilBoom.getDisplayManager().setTouchLocked(true);
        if (command == MobilBoom.getSelectCommand(this.boom)) {
            Logger.log("Selected index in language selecet : " + languageList.getSelectedItem().getLayoutHeight());
            // The selected item's value must be a String, or the cast throws ClassCastException.
            SettingsManager.getInstance().setLanguage((String) languageList.getSelectedItem().getValue());
            MobilBoom.applyLanguageOf(MobilBoom.getInstance());
            MobilBoom.showRegistrationFormOf(this.boom);
            return;
        }
        MobilBoom.getInstance().exit();
    }
}
