package com.dalnotia.peerbox.core;

import unnamed.ErrorInfo;
import unnamed.Logger;
import unnamed.PeerBoxParser;
import unnamed.ResponseHandler3;

/**
 * Handles the app-entry reply. A null or ErrorInfo parse sets appEntryOk to false, and any other
 * result sets it to true.
 */
final class AppEntryHandler
        extends ResponseHandler3 {
    private final StartupTask owner;

    AppEntryHandler(StartupTask owner) {
        this.owner = owner;
    }

    public final void onResponse(byte[] data) {
        Object obj = PeerBoxParser.parsePacket(data);
        if (obj == null) {
            Logger.log("AppEntry handler returned error ");
            MobilBoom.setAppEntryOk(StartupTask.getBoom(this.owner), false);
        } else if (obj instanceof ErrorInfo) {
            Logger.log("Error message received");
            MobilBoom.setAppEntryOk(StartupTask.getBoom(this.owner), false);
        } else {
            MobilBoom.setAppEntryOk(StartupTask.getBoom(this.owner), true);
        }
        // These flags are set last because StartupTask polls isGotoAllowed. Setting it before the
        // appEntryOk flag is written could let that thread read a stale value.
        MobilBoom.setGotoAllowed(StartupTask.getBoom(this.owner), true);
        MobilBoom.setUpgradeSkipped(StartupTask.getBoom(this.owner), true);
    }
}
