/*
 * A Runnable whose run starts the given download queue's rotation on whatever thread runs it.
 */
package unnamed;

final class QueueStarter implements Runnable {
    private final DownloadQueue queue;

    QueueStarter(DownloadQueue downloadQueue)
    {
        queue = downloadQueue;
    }

    public final void run()
    {
        DownloadQueue.startRotation(queue);
    }
}
