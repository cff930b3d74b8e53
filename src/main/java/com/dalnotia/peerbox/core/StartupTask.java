/*
 * Sends the app-entry request with an AppEntryHandler and polls every 200 ms until that handler
 * allows it to go on. It then switches SettingsManager online or offline from the reply and sets
 * the main menu. A failed reply shows the startup message and stops there. A good one starts the
 * background task, waits for the message box and schedules PostInitTask after 3 seconds. getBoom
 * lets the handler and PostInitTask reach the shared MobilBoom.
 */
package com.dalnotia.peerbox.core;

import unnamed.Logger;
import unnamed.MainMenu;
import unnamed.NetworkUtil;
import unnamed.ResourceStrings;
import unnamed.Timeout;

final class StartupTask
        implements Runnable {
    private final MobilBoom boom;

    StartupTask(MobilBoom boom) {
        this.boom = boom;
    }

    public final void run() {
        NetworkUtil.fetchAppEntry(new AppEntryHandler(this));
        // There is no time limit: the loop ends only when AppEntryHandler sets the goto flag,
        // which it does after writing appEntryOk.
        while (!MobilBoom.isGotoAllowed(this.boom)) {
            try {
                Thread.sleep(200L);
                Logger.log("Waiting for appentry");
            } catch (Exception ex) {
            }
        }
        if (!MobilBoom.isAppEntryOk(this.boom)) {
            SettingsManager.getInstance();
            SettingsManager.goOffline();
        } else {
            SettingsManager.getInstance();
            SettingsManager.goOnline();
        }
        MobilBoom.setMainMenu(MainMenu.getInstance());
        if (!MobilBoom.isAppEntryOk(this.boom)) {
            MobilBoom.handleStartup(
                    this.boom,
                    ResourceStrings.getInstance().getString(131)
            );
            MobilBoom.setUpgradeSkipped(this.boom, true);
            return;
        }
        SettingsManager.getInstance();
        SettingsManager.goOnline();
        MobilBoom.setUpgradeSkipped(this.boom, true);
        MobilBoom.startBackgroundTask(this.boom);
        // PostInitTask unlocks this message box's scrolling, so the box must exist before the
        // timeout is scheduled.
        while (MobilBoom.getMessageBoxOf(this.boom) == null) {
            Logger.log("Waiting for message box");
            try {
                Thread.sleep(200L);
            } catch (Exception ex) {
            }
        }
        MobilBoom.setPostInitTimeout(this.boom, new Timeout());
        MobilBoom.getPostInitTimeout(this.boom).setListener(new PostInitTask(this));
        MobilBoom.getPostInitTimeout(this.boom).schedule(3000L);
    }

    static MobilBoom getBoom(StartupTask task) {
        return task.boom;
    }
}
