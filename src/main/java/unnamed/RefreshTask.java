package unnamed;

final class RefreshTask extends Task {
    private final DownloadQueue owner;

    RefreshTask(DownloadQueue queue) {
        super();
        this.owner = queue;
    }

    /**
     * Each execution starts the queue's downloads.
     */
    public final void execute() {
        this.owner.startDownloads();
    }
}
