/*
 * Task that, when executed, marks its download as timed out through DownloadTask.markTimedOut.
 */
package unnamed;

final class TimeoutTask extends Task {
    private final DownloadTask download;

    TimeoutTask(DownloadTask download) {
        this.download = download;
    }

    public void execute() {
        DownloadTask.markTimedOut(download);
    }
}
