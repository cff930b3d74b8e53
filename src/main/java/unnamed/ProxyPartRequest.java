/*
 * Runs the proxy download of a DownloadTask part by part from its saved part count. Afterwards it
 * closes the output and, unless the state became 3, sets state 2 and reports the finished file
 * with its source rank. A redirected task is switched once to the proxy server looked up by its
 * redirect server id. A CodedException picks recovery by code: restart from zero, requeue, or
 * change server.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class ProxyPartRequest implements Runnable {
    private final DownloadTask owner;
    ProxyPartRequest(final DownloadTask owner) {
        this.owner = owner;
    }

    public final void run() {
        DownloadTask.assignState(owner, 1);
        int total = (int) (DownloadTask.peekFileSize(owner) / 153600L);
        total = DownloadTask.peekFileSize(owner) % 153600L == 0 ?
                total : total + 1;
        Logger.log("Number of parts is : " + total);
        // Setting the fallback flag here keeps a resumed run from looking the proxy up again.
        if (DownloadTask.peekRedirected(owner) && !DownloadTask.peekProxyFallback(owner)) {
            final Item item = SettingsManager.getInstance().getProxyRotator()
            .lookup(DownloadTask.peekRedirectServerId(owner));

            DownloadTask.setServerName(owner, item.getUrl());
            DownloadTask.setServerAddress(owner, item.getSubtitle());
            DownloadTask.markProxyFallback(owner, true);
        }
        try {
            // continue from the saved part count
            int i = DownloadTask.peekPartCount(owner);
            for (; i < total; i++) {
                System.gc();
                DownloadTask.downloadPartViaProxy(owner, DownloadTask.peekServerName(owner), i);
                // State 3 ends the loop without advancing the part count; the output is still
                // closed below, but nothing is reported.
                if (DownloadTask.peekState(owner) == 3) {
                    break;
                }
                Logger.log("Download of part number " + i + " completed");
                DownloadTask.nextPartIndex(owner);
                DownloadQueue.getInstance().saveFiles();
            }
            DownloadTask.closeOutput(owner);
            if (DownloadTask.peekState(owner) != 3) {
                DownloadTask.assignState(owner, 2);
                final int contentType = DownloadTask.peekSource(owner).getRank();
                NetworkUtil.reportEd2kSearch(DownloadTask.peekItemName(owner), DownloadTask.peekHash(owner),
                                                DownloadTask.peekServerName(owner),
                                                DownloadTask.peekServerAddress(owner),
                                                contentType);
            }
        } catch (CodedException e) {
            Logger.log("Resume exception : " + e.toString() + " Code : " + e.getCode());
            // Code 0 clears both counters and starts the task again from its first part, returning
            // before the final log; codes other than 0, 1 and 2 are only logged.
            if (e.getCode() == 0) {
                DownloadTask.clearPartCount(owner, 0);
                DownloadTask.clearBytesDownloaded(owner, 0);
                DownloadTask.closeOutput(owner);
                owner.start();
                return;
            } else if (e.getCode() == 2) {
                DownloadTask.closeOutput(owner);
                DownloadTask.enterQueueOf(owner);
            }
            if (e.getCode() == 1) {
                DownloadTask.closeOutput(owner);
                DownloadTask.updateServer(owner, true);
            }
        }
        Logger.log("Proxy part request finished.");    
    } 

}
