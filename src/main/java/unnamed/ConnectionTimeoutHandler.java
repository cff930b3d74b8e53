/*
 * Scheduled task that logs a timeout and cancels the pending network request.
 */
package unnamed;

final class ConnectionTimeoutHandler extends Task {

    public final void execute() {
        Logger.log("Timeout detected !");
        NetworkUtil.cancelRequest();
    }
}
