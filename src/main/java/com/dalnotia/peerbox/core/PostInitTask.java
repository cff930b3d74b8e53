package com.dalnotia.peerbox.core;

import unnamed.AppDataCache;
import unnamed.MessageQueue;
import unnamed.Task;

/**
 * Runs once the first timer expires. It unlocks scrolling, clears expired messages and loads the
 * interests only on first run.
 */
final class PostInitTask
        extends Task {
    private final StartupTask owner;

    PostInitTask(StartupTask owner) {
        this.owner = owner;
    }

    public final void execute() {
        MobilBoom.getMessageBoxOf(StartupTask.getBoom(this.owner)).lockScroll(false);
        MobilBoom.getPostInitTimeout(StartupTask.getBoom(this.owner)).schedule(600000L);
        MessageQueue.getInstance().removeExpired();
        if (MobilBoom.isFirstRun(StartupTask.getBoom(this.owner))) {
            AppDataCache.getInstance().loadInterests();
            MobilBoom.setFirstRun(StartupTask.getBoom(this.owner), false);
        }
        AppDataCache.getInstance().getCountries();
    }
}
