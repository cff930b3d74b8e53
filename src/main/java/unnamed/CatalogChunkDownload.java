/*
 * Downloads one file in 153600-byte parts into the output directory, resuming after the parts
 * already counted in the DownloadTask. It opens or creates the target file and checks free space
 * against the full file size. It then calls downloadPart for each remaining part, advancing the
 * part count and saving the queue after each so a later run can resume. Between parts, state 3 or
 * the timed-out flag stops the run. Open errors requeue the task; part errors close the file,
 * cancel the timer and requeue unless the task timed out.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class CatalogChunkDownload implements Runnable {
    private final DownloadTask owner;
    private final String link;
    CatalogChunkDownload(final DownloadTask owner, final String link) {
        this.owner = owner;
        this.link = link;
    }

    public final void run() {
        OutputStream out;
        FileConnection  conn;
        Logger.log("Starting chunked download from catalog");
        try {
            final String target =  SettingsManager.getOutputDirectory()
                                   + DownloadTask.peekFileName(owner);
            Logger.log("Target : " + target);
            conn = (FileConnection) Connector.open(target, Connector.READ_WRITE);
            // The file is created before its free space is asked: a file system may report none
            // for a file that does not exist yet.
            if (!conn.exists()) {
                conn.create();
                // A new file holds no bytes, so the byte and part counters are reset to match; an
                // existing file keeps its counters and is resumed.
                DownloadTask.clearBytesDownloaded(owner, 0);
                DownloadTask.clearPartCount(owner, 0);
            }
            // Space is compared with the whole file size, not the bytes still missing; too little
            // space sets state 5 and shows a popup on the current form.
            if (conn.availableSize() < DownloadTask.peekFileSize(owner)) {
                DownloadTask.assignState(owner, 5);
                MobilBoom.getCurrentForm().showPopup(ResourceStrings.getInstance()
                .getString(280), null);
                return;
            } else {
                if (DownloadTask.peekPartCount(owner) > 0) {
                    // Resuming opens the stream at partCount * 153600, so two saved parts resume
                    // writing at byte 307200 and completed parts are not rewritten.
                    out = conn.openOutputStream(DownloadTask.peekPartCount(owner)
                    * 153600L);
                } else {
                    out = conn.openOutputStream();
                }
            }
        } catch (final IOException ex) {
            Logger.log("Can't open file for writing");
            // Only I/O failures requeue the task; the security case below shows a result screen
            // instead.
            DownloadTask.enterQueueOf(owner);
            return;
        } catch (final SecurityException e) {
            Logger.log("Secutity exception : " + e.toString());
            final ResultScreen form = new ResultScreen(MobilBoom.getInstance(), ResourceStrings.getInstance().getString(125));
            MobilBoom.getInstance().showForm(form);
            return;

        }
        // The part count is rounded up: a 400000-byte file gives 2 full parts with 92800 bytes
        // left over, so 3 parts.
        int total = (int) (DownloadTask.peekFileSize(owner) / 153600L);
        total = DownloadTask.peekFileSize(owner) % 153600L == 0
        ? total : total + 1;
        Logger.log("Number of parts is : " + total);
        try {
            // continue from the saved part count
            int i = DownloadTask.peekPartCount(owner);
            for (; i < total; i++) {
                // The last argument is true only for index total - 1, which tells downloadPart
                // that this call ends the file.
                DownloadTask.downloadPart(owner, link, i, out, i == total - 1);
                if (DownloadTask.peekState(owner) == 3
                || DownloadTask.peekTimedOut(owner)) {
                    // The file is removed only when the task asks for it; otherwise the partial
                    // file stays for a later resume.
                    if (DownloadTask.peekDeleteOnCancel(owner)) {
                        Logger.log("Deleting file on FS");
                        conn.delete();
                    }
                    return;
                } else {
                    // The counter and saved queue move only after a part completes, so a resume
                    // repeats at most the part that was in progress.
                    DownloadTask.nextPartIndex(owner);
                    DownloadQueue.getInstance().saveFiles();
                }
            }
            Logger.log("Download chunked file completed");
            out.close();
            conn.close();
            DownloadTask.assignState(owner, 2);
        } catch (IOException e) {
            Logger.log("Error in part download from catalog : " + e.toString());
            try {
                out.close();
                conn.close();
            } catch (IOException e2) {
                Logger.log("Can't close file : " + e2.toString());
            }
            if (DownloadTask.peekTimer(owner) != null) {
                DownloadTask.peekTimer(owner).cancel();
            }
            DownloadTask.clearTimer(owner, null);
            // A timed-out task is not requeued here.
            if (!DownloadTask.peekTimedOut(owner)) {
                DownloadTask.enterQueueOf(owner);
            }
        }
        
        
        
    }
  
    
}
