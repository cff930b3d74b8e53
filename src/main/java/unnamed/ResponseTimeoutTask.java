package unnamed;

import java.util.TimerTask;

/**
 * The timer task of a Timeout: clears a one-shot timer, then runs the listener.
 */
final class ResponseTimeoutTask extends TimerTask {
    private final Timeout owner;

    // Set for repeating timers, which stay armed.
    boolean repeating;

    ResponseTimeoutTask(Timeout owner) {
        this.owner = owner;
    }

    public final void run() {
        if (Timeout.isLogging(owner)) {
            Logger.log("Response timer fired");
        }
        Task listener = Timeout.getListener(owner);
        if (!repeating) {
            // Cleared before execute, so the listener may arm the timer again.
            Timeout.getTimer(owner).cancel();
            Timeout.clearTimer(owner, null);
            Timeout.clearResponseTask(owner, null);
        }
        if (listener != null) {
            listener.execute();
        }
    }
}
