/*
 * Runs the download queue's loop. While the queue is running, it scans the active list about every
 * 300 ms, starts tasks in state 0 and reacts to each task's state; while the queue is stopped, it
 * only sleeps. Tasks in state 2 and state 6 move to the done list and are saved. A task in state 5
 * goes back to the waiting list and halts the queue, and a task in state 4 waits out a re-ask
 * window. An empty active list triggers one dequeue attempt. The thread ends on a halt, on a
 * failed dequeue, on trySleep returning true, or on any exception.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.util.Calendar;
import java.util.TimeZone;
import javax.microedition.lcdui.Display;


final class DownloadQueueWorker  implements Runnable {
    private final DownloadQueue owner;

    DownloadQueueWorker(DownloadQueue queue)
    {
        owner = queue;
    }

    public final void run()
    {
        try
        {
            // Leaves only by return: on state 5, on trySleep returning true, on a failed dequeue,
            // or through the outer catch.
            while(true)
            {
                if(DownloadQueue.isRunning(owner))
                {
                    int i = 0;
                    // size() is read again on every pass because tasks are removed during the
                    // scan; each removal is followed by return or break, so no element is skipped.
                    while(i < DownloadQueue.getActiveList(owner).size())
                    {
                        DownloadTask currentFile = (DownloadTask)DownloadQueue.getActiveList(owner).elementAt(i);
                        // The checks below call getState again, so a task started here is judged
                        // by the state it reports right after start.
                        if(currentFile.getState() == 0)
                            currentFile.start();
                        // State 5 halts everything: the task returns to the waiting list reset to
                        // state 0, the queue is frozen and stopped, and the current panel shows a
                        // popup before the thread ends.
                        if(currentFile.getState() == 5)
                        {
                            DownloadQueue.getActiveList(owner).removeElement(currentFile);
                            DownloadQueue.getWaitingList(owner).addElement(currentFile);
                            currentFile.setState(0);
                            DownloadQueue.freezeQueue(true);
                            DownloadQueue.stopRunning(owner, false);
                            DownloadQueue.stopDownloading(owner, false);
                            ListScreen panel = FireCanvas.getInstance((Display)null).getCurrentPanel();
                            ResourceStrings.ensureLoaded();
                            panel.showPopup(ResourceStrings.getString(280), null);
                            return;
                        }
                        if(currentFile.getState() == 2)
                        {
                            Logger.log("File in fileList is complete");
                            DownloadQueue.getActiveList(owner).removeElement(currentFile);
                            // The indexOf check keeps the same task from being added to the done
                            // list twice.
                            if(DownloadQueue.getDoneList(owner).indexOf(currentFile) == -1)
                                DownloadQueue.getDoneList(owner).addElement(currentFile);
                            owner.saveFiles();
                            // The completion alert appears only when the downloads screen is not
                            // the current panel.
                            if(FireCanvas.getInstance((Display)null).getCurrentPanel() != DownloadsTab.getInstance().getActiveScreen())
                            {
                                TextWrapper wrap = new TextWrapper();
                                wrap.setText(currentFile.getItemName());
                                wrap.layout(FireCanvas.getInstance(null).getCurrentPanel().getLayoutWidth() - 10, 3);
                                String lines[] = wrap.getLines();
                                String resultMsg = "";
                                for(int j = 0; j < lines.length; j++)
                                    resultMsg = (new StringBuffer()).append(resultMsg).append(lines[j]).toString();

                                // Wrapped lines are joined without separators, and beyond three
                                // lines the last three characters become "..."; a 40-character
                                // join ends up as 37 characters plus the dots.
                                if(lines.length > 3)
                                {
                                    resultMsg = resultMsg.substring(0, resultMsg.length() - 3);
                                    resultMsg = (new StringBuffer()).append(resultMsg).append("...").toString();
                                }
                                MobilBoom boom = MobilBoom.getInstance();
                                StringBuffer buffer = new StringBuffer();
                                ResourceStrings.ensureLoaded();
                                buffer.append(ResourceStrings.getString(293)).append("\"").append(resultMsg).append("\"");
                                ResourceStrings.ensureLoaded();
                                boom.showAlert(buffer.append(ResourceStrings.getString(84)).toString(), null, new ExitPromptListener(this));
                            }
                            // break ends this scan after the removal, and the empty-list check
                            // below then decides whether to dequeue.
                            break;
                        }
                        if(currentFile.getState() == 6)
                        {
                            Logger.log("Moving file to inactive list");
                            // The reporting and the song form run only when this call actually
                            // removed the task from the active list.
                            if(DownloadQueue.getActiveList(owner).removeElement(currentFile))
                            {
                                if(DownloadQueue.getDoneList(owner).indexOf(currentFile) == -1)
                                    DownloadQueue.getDoneList(owner).addElement(currentFile);
                                MediaItemInfo srcInfo = (MediaItemInfo)currentFile.getSource();
                                currentFile.setSource(new SongInfo(srcInfo, currentFile.getCopyright()));
                                owner.saveFiles();
                                Logger.log("Showing copyright form");
                                NetworkUtil.reportP2P(currentFile.getItemName(), currentFile.getHash(), currentFile.getCopyright(), SettingsManager.getInstance().getProxyRotator().getCurrentServer().getUrl(), SettingsManager.getInstance().getProxyRotator().getCurrentServer().getSubtitle());
                                MobilBoom.getDisplay().getCurrent();
                                SongMenu songMenu = new SongMenu(currentFile, FireCanvas.getInstance(null).getCurrentPanel());
                                MobilBoom.getInstance().showForm(songMenu);
                            }
                            break;
                        }
                        if(currentFile.getState() == 4)
                        {
                            long dequeTime = currentFile.getQueuedTime();
                            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                            long currentTime = cal.getTime().getTime();
                            // a queued file is asked again only after ten minutes
                            if(dequeTime + 600000L > currentTime)
                            {
                                // The wait is logged in seconds; a task queued 4 minutes ago logs
                                // 360.
                                Logger.log((new StringBuffer()).append(" Need to reask in ").append((int)(dequeTime + 600000L - currentTime) / 1000).append(" seconds").toString());
                                Logger.log((new StringBuffer()).append("Current thread is : ").append(Thread.currentThread().toString()).toString());
                                Logger.log((new StringBuffer()).append("Current file ").append(currentFile.getItemName()).append(" is going to the queue !").toString());
                                // If trySleep returns true, the worker stops the queue and ends;
                                // otherwise the queue is rotated and this scan ends.
                                if(DownloadQueue.trySleep(owner))
                                {
                                    DownloadQueue.stopRunning(owner, false);
                                    DownloadQueue.stopDownloading(owner, false);
                                    return;
                                }
                                DownloadQueue.rotateQueueFor(owner);
                                break;
                            }
                            // Once the window has passed, the task is started again and the scan
                            // moves on to the next index.
                            currentFile.start();
                        }
                        i++;
                    }
                    // The flag is set before rotating, so an empty list makes at most one dequeue
                    // attempt for as long as the flag stays set.
                    if(DownloadQueue.getActiveList(owner).isEmpty() && !DownloadQueue.isDequeueBlocked(owner))
                    {
                        DownloadQueue.blockDequeue(owner, true);
                        Logger.log("File list is empty, trying to dequeue next file");
                        // When nothing can be dequeued, the queue's flags are cleared and the
                        // worker ends.
                        if(!DownloadQueue.rotateQueueFor(owner))
                        {
                            DownloadQueue.stopRunning(owner, false);
                            DownloadQueue.stopDownloading(owner, false);
                            return;
                        }
                        // continue rescans at once, without the 300 ms pause.
                        continue;
                    }
                    try
                    {
                        Thread.sleep(300L);
                    }
                    catch(Exception exception) { }
                    continue;
                }
                // While the queue is not running, the loop only checks the running flag about
                // every 300 ms.
                try
                {
                    Thread.sleep(300L);
                }
                catch(Exception e)
                {
                    Logger.log(e.toString());
                }
            }
        }
        catch(Exception e)
        {
            // Any exception ends the worker after it is logged; the queue's running flags are not
            // reset on this path.
            Logger.log((new StringBuffer()).append("Global Download List - processDownload Exception - ").append(e.toString()).toString());
            return;
        }
    }
}
