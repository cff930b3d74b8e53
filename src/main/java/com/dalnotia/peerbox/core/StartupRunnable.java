/*
 * When run, calls MobilBoom.initialize on the instance this object was built with.
 */
package com.dalnotia.peerbox.core;

final class StartupRunnable implements Runnable {
    private final MobilBoom boom;

    StartupRunnable(MobilBoom boom) {
        this.boom = boom;
    }

    public final void run() {
        MobilBoom.initialize(boom);
    }
}
