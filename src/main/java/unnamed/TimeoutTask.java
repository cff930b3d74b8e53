package unnamed;

/**
 * Scheduled task that marks its download as timed out when it fires.
 */
final class TimeoutTask extends Task {
    private final DownloadTask task;

    TimeoutTask(DownloadTask argReferee) {
        this.task = argReferee;
    }

    public void execute() {
        DownloadTask.markTimedOut(task);
    }
}
