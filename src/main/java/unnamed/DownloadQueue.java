/*
 * Keeps download tasks in three vectors (active, waiting and done), caps active plus waiting at
 * six, and saves all three through RmsStore. addDownload rejects mergeable duplicates and files a
 * task under waiting or done. startDownloads moves one task into the active list through
 * rotateQueue, then starts a low-priority QueueStarter thread. removeDownload clears the running
 * flags once nothing is active or waiting. saveFiles and loadFiles round-trip the lists as text
 * records, and the static loading flag holds a save back while a load is under way. The static
 * helpers give other classes in the package the lists and flags.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public final class DownloadQueue {
  /**
   * Set by blockDequeue and cleared when rotateQueue places a task in the active list.
   */
  private boolean dequeueBlocked = false;

  /**
   * Most recently constructed queue; getInstance returns null until a constructor has run.
   */
  private static DownloadQueue instance;

  /**
   * Cap on active plus waiting tasks, with done tasks not counted; it is static but each
   * constructor assigns it 6.
   */
  private static int maxActive;

  /**
   * Set by startDownloads and cleared by removeDownload or stopDownloading; while it is true,
   * further startDownloads calls return early.
   */
  private boolean downloading = false;

  private Vector doneList = new Vector();

  private RmsStore storage = null;

  /**
   * Static, so it halts rotation for every queue; freezeQueue sets it and each successful
   * addDownload clears it.
   */
  private static boolean queueFrozen = false;

  /**
   * Timer armed by trySleep; startDownloads cancels it before starting again.
   */
  private Timeout sleepTimer;

  /**
   * True while loadFiles runs; saveFiles polls it every 50 ms before writing anything.
   */
  private static boolean loading = false;

  private DownloadsTab downloadsTab;

  /**
   * Cleared by removeDownload when nothing is active or waiting, or by stopRunning; read through
   * isRunning.
   */
  private boolean running = false;

  /**
   * rotateQueue adds to this list only when it is empty.
   */
  private Vector activeList = new Vector();

  private Vector waitingList = new Vector();

  public DownloadQueue() {
    instance = this;
    downloadsTab = DownloadsTab.getInstance();
    maxActive = 6;
    activeList.removeAllElements();
    Logger.log("----- FormDownloadList created -------");
  }

  public static DownloadQueue getInstance() {
    return instance;
  }

  /**
   * Example: with 4 tasks active or waiting and the cap at 6 this is true; with 6 it is false.
   */
  public final boolean hasRoom() {
    if (activeList.size() + waitingList.size() < maxActive) {
      return true;
    }
    return false;
  }

  /**
   * Returns 0 when active plus waiting are at the cap, 2 when an active or waiting task's source
   * can merge with the new one, 3 when a done one can, and 1 after adding. The capacity test comes
   * first, so a full queue reports 0 even for a duplicate.
   */
  public final int addDownload(DownloadTask queueEntry, boolean autoStart) {
    Logger.log(new StringBuffer().append("Inside addHttpDownload ").append(
        queueEntry.getSource().getCount() == 1).append("   ").append(
        autoStart).toString());
    if (activeList.size() + waitingList.size() >= maxActive) {
      return 0;
    }

    int i = 0;
    while (i < waitingList.size()) {
      if (((DownloadTask) waitingList.elementAt(i)).getSource().canMerge(
          queueEntry.getSource())) {
        return 2;
      }
      i++;
    }

    i = 0;
    while (i < activeList.size()) {
      if (((DownloadTask) activeList.elementAt(i)).getSource().canMerge(
          queueEntry.getSource())) {
        return 2;
      }
      i++;
    }

    i = 0;
    while (i < doneList.size()) {
      if (((DownloadTask) doneList.elementAt(i)).getSource().canMerge(
          queueEntry.getSource())) {
        return 3;
      }
      i++;
    }

    Logger.log("<106>");
    queueEntry.getSource().select(true);
    // Only state 0 goes to waiting; any other state lands in done, which rotateQueue never takes
    // from.
    if (queueEntry.getState() == 0) {
      waitingList.addElement(queueEntry);
      // A source with count 0 gets its first request on a separate DeferredCallTask thread, and
      // only when autoStart is set.
      if (queueEntry.getSource().getCount() == 0 && autoStart) {
        Logger.log(new StringBuffer().append(
            "Performing initial request for ")
            .append(queueEntry.getItemName()).toString());
        new Thread(new DeferredCallTask(this, queueEntry)).start();
      }
    } else {
      doneList.addElement(queueEntry);
    }
    downloadsTab.updateItem(queueEntry);
    // Adding clears the static freeze, so a frozen queue can rotate again after the next
    // successful add.
    queueFrozen = false;
    // With autoStart false, as loadFiles passes it, nothing is saved or started; this also keeps
    // saveFiles from spinning on the loading flag that loadFiles holds on the same thread.
    if (autoStart) {
      saveFiles();
      startDownloads();
    }
    return 1;
  }

  /**
   * Does nothing unless the network may be used, the queue is neither downloading nor frozen, and
   * at least one task is active or waiting. The first rotateQueue runs on the calling thread,
   * including its one-second sleep, before the QueueStarter thread starts.
   */
  public final void startDownloads() {
    SettingsManager.getInstance();
    if (!SettingsManager.canUseNetwork()) {
      return;
    }
    if (downloading || queueFrozen) {
      Logger.log(new StringBuffer().append("Cant start because of ").append(
          downloading).append("   ").append(queueFrozen).toString());
      return;
    }
    if (waitingList.size() == 0 && activeList.size() == 0) {
      Logger.log("No files in queue, Download start cancelled");
      return;
    }
    // Drops a sleep timer scheduled by trySleep once downloading restarts.
    if (sleepTimer != null) {
      sleepTimer.cancel();
    }
    Logger.log(new StringBuffer().append(
        "Current thread in start downloads : ").append(
        Thread.currentThread().toString()).toString());
    downloading = true;
    running = true;
    Logger.log("Rotating queue for the first time");
    rotateQueue();
    Thread workerThread;
    (workerThread = new Thread(new QueueStarter(this)))
        .setPriority(Thread.MIN_PRIORITY);
    workerThread.start();
  }

  /**
   * Moves the first active task to the back of waiting, unless its state is 2 (then it leaves both
   * lists) or it is already waiting, and then makes the head of waiting active. Example: active
   * [A] and waiting [B, C] become active [B] and waiting [C, A]. With active [A, X], X remains, so
   * B goes back to the end, giving waiting [C, A, B], and the method returns false. It returns
   * true only after placing a task and sleeping one second.
   */
  private boolean rotateQueue() {
    if (waitingList.size() == 0 || queueFrozen) {
      return false;
    }
    Logger.log(new StringBuffer().append(
        "Current thread in RotateQueue is : ").append(
        Thread.currentThread().toString()).toString());
    if (activeList.size() > 0) {
      DownloadTask activeEntry = (DownloadTask) activeList
          .firstElement();
      activeList.removeElement(activeEntry);
      if (activeEntry.getState() != 2
          && waitingList.indexOf(activeEntry) == -1) {
        waitingList.addElement(activeEntry);
      }
    }
    DownloadTask nextTask = (DownloadTask) waitingList
        .firstElement();
    Logger.log("--- dequeuing file  ---");
    waitingList.removeElement(nextTask);
    if (activeList.size() != 0) {
      Logger
          .log("Can`t insert a new file into fileList cause it's not empty ");
      waitingList.addElement(nextTask);
      return false;
    }
    activeList.addElement(nextTask);
    Logger.log(new StringBuffer().append("File was successfully dequeued ")
        .append(nextTask.getItemName()).toString());
    Logger
        .log(new StringBuffer().append("Files in queue : ").append(
            waitingList.size()).append(" files in list ").append(
            activeList.size()).toString());
    // A successful dequeue lifts the block set by blockDequeue.
    dequeueBlocked = false;
    try {
      Thread.sleep(1000L);
    } catch (Exception exx) {
    }
    return true;
  }

  /**
   * Writes each task's toString in UTF-8, active tasks first, then waiting, then done, and hands
   * the bytes to RmsStore.saveDownloads. An IOException is logged and nothing is saved. On reload,
   * state-0 tasks from the active list come back at the head of waiting.
   */
  public final void saveFiles() {
    Logger.log(" -------  Saving files  -------- ");
    while (loading) {
      try {
        Thread.sleep(50L);
        Logger.log("Waiting to load end");
      } catch (Exception ex) {
      }
    }

    byte[] dataToStore = null;
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    DataOutputStream byteWriter = new DataOutputStream(byteBuffer);
    try {
      int i = 0;
      while (i < activeList.size()) {
        byteWriter.write(activeList.elementAt(i).toString().getBytes(
            "UTF-8"));
        i++;
      }
      i = 0;
      while (i < waitingList.size()) {
        byteWriter.write(waitingList.elementAt(i).toString().getBytes(
            "UTF-8"));
        i++;
      }
      i = 0;
      while (i < doneList.size()) {
        byteWriter
            .write(doneList.elementAt(i).toString().getBytes("UTF-8"));
        i++;
      }
      if (storage == null) {
        storage = RmsStore.getInstance();
      }
      Logger.log(new StringBuffer().append("Line to save ").append(
          new String(byteBuffer.toByteArray(), "UTF-8")).toString());
      dataToStore = byteBuffer.toByteArray();
      storage.saveDownloads(dataToStore);
      byteWriter.close();
    } catch (IOException e) {
      Logger.log("Error during byte array creation");
    }
    Logger.log(" -------  Done saving files  -------- ");
  }

  /**
   * Cuts the saved text into records by the length after each prefix and passes each rebuilt
   * DownloadTask to addDownload without autoStart. Example: with readPosition 0, the '>' at index
   * 7 and a length of 20, the record is characters 0 to 33 and the next one starts at 34. Once
   * active plus waiting reach six, addDownload returns 0 and later records, done ones included,
   * are skipped.
   */
  public final void loadFiles() {
    loading = true;
    try {
      Logger.log("Loading saved files");
      if (storage == null) {
        storage = RmsStore.getInstance();
      }
      byte[] savedData;
      // Only when nothing was saved does loading end by calling startDownloads; the flag is
      // cleared first so a save is not held back.
      if ((savedData = storage.loadDownloads()) == null) {
        loading = false;
        startDownloads();
        return;
      }
      String serializedQueue = new String(savedData, "UTF-8");
      Logger.log(new StringBuffer().append("Line to load : ").append(
          serializedQueue).toString());
      int readPosition = 0;
      // Each record: a 5-character prefix, its body length, '>', the body and a 6-character suffix
      while (readPosition < serializedQueue.length()) {
        int tagCloseIndex = serializedQueue.indexOf(">", readPosition);
        int declaredLength = Integer.parseInt(serializedQueue.substring(
            readPosition + 5, tagCloseIndex));
        DownloadTask restoredTask = new DownloadTask(serializedQueue
            .substring(readPosition, tagCloseIndex + 1 + declaredLength
                + 6));
        readPosition = tagCloseIndex + 1 + declaredLength + 6;
        addDownload(restoredTask, false);
      }
    } catch (Exception ex) {
      Logger.log(new StringBuffer().append("Exception in loding files ")
          .append(ex.toString()).toString());
    }
    loading = false;
  }

  /**
   * Removes the task from whichever list holds it. When neither active nor waiting has anything
   * left, it clears running and downloading so a later startDownloads can proceed.
   */
  public final void removeDownload(DownloadTask queueEntry) {
    activeList.removeElement(queueEntry);
    waitingList.removeElement(queueEntry);
    doneList.removeElement(queueEntry);
    if (activeList.size() + waitingList.size() != 0) {
      return;
    }
    Logger.log(new StringBuffer().append("Prepeare to stop ").append(
        Thread.currentThread().toString()).toString());
    running = false;
    downloading = false;
    Logger.log("Prepeared to stop");
  }

  /**
   * Uses the same merge test as addDownload over all three lists, but with no capacity check and a
   * plain yes or no.
   */
  public final boolean hasDownloadFor(ListItem source) {
    int i = 0;
    while (i < activeList.size()) {
      if (((DownloadTask) activeList.elementAt(i)).getSource().canMerge(
          source)) {
        return true;
      }
      i++;
    }

    i = 0;
    while (i < waitingList.size()) {
      if (((DownloadTask) waitingList.elementAt(i)).getSource().canMerge(
          source)) {
        return true;
      }
      i++;
    }

    i = 0;
    while (i < doneList.size()) {
      if (((DownloadTask) doneList.elementAt(i)).getSource().canMerge(
          source)) {
        return true;
      }
      i++;
    }

    return false;
  }

  /**
   * Looks only at done tasks whose source count is 5 or 10, reads that source as a CatalogItem2,
   * and returns the first one whose id matches, or null.
   */
  public final DownloadTask findDoneDownload(long itemId) {
    int i = 0;
    while (i < doneList.size()) {
      if (((DownloadTask) doneList.elementAt(i)).getSource().getCount() == 5
          || ((DownloadTask) doneList.elementAt(i)).getSource().getCount() == 10) {
        if (((CatalogItem2) ((DownloadTask) doneList.elementAt(i))
            .getSource()).getId() == itemId) {
          return (DownloadTask) doneList.elementAt(i);
        }
      }
      i++;
    }

    return null;
  }

  /**
   * Static accessors and setters for other classes in the package; each setter ignores its boolean
   * argument and returns a fixed value.
   */
  static boolean isRunning(DownloadQueue queue) {
    return queue.running;
  }

  static Vector getActiveList(DownloadQueue queue) {
    return queue.activeList;
  }

  static Vector getWaitingList(DownloadQueue queue) {
    return queue.waitingList;
  }

  /**
   * Freezes every queue, since the flag is static; rotateQueue and startDownloads then refuse
   * until the next successful addDownload.
   */
  static boolean freezeQueue(boolean unused) {
    queueFrozen = true;
    return true;
  }

  static boolean stopRunning(DownloadQueue queue, boolean unused) {
    queue.running = false;
    return false;
  }

  static boolean stopDownloading(DownloadQueue queue, boolean unused) {
    queue.downloading = false;
    return false;
  }

  static Vector getDoneList(DownloadQueue queue) {
    return queue.doneList;
  }

  /**
   * Counts active and waiting tasks in state 4 and takes the earliest queued time among them,
   * starting from now. Only when every active and waiting task is in that state does it schedule a
   * Timeout with a RefreshTask for ten minutes after that time. Example: a task queued 4 minutes
   * ago gives 600000 − 240000 = 360000 ms; one queued 11 minutes ago gives a negative delay and no
   * timer. With both lists empty the counts match at 0 and the delay is about 600000 ms.
   */
  static boolean trySleep(DownloadQueue queue) {
    Logger.log("Trying to put queue into sleep");
    int scheduledJobs = 0;
    int i;
    long earliestResume = 0L;
    earliestResume = Calendar.getInstance(
        TimeZone.getDefault()).getTime().getTime();
    i = 0;
    while (i < queue.activeList.size()) {
      if (((DownloadTask) queue.activeList.elementAt(i)).getState() == 4) {
        scheduledJobs++;
        earliestResume = earliestResume > ((DownloadTask) queue.activeList
            .elementAt(i)).getQueuedTime() ? ((DownloadTask) queue.activeList
            .elementAt(i)).getQueuedTime()
            : earliestResume;
      }
      i++;
    }

    i = 0;
    while (i < queue.waitingList.size()) {
      if (((DownloadTask) queue.waitingList.elementAt(i)).getState() == 4) {
        scheduledJobs++;
        earliestResume = earliestResume > ((DownloadTask) queue.waitingList
            .elementAt(i)).getQueuedTime() ? ((DownloadTask) queue.waitingList
            .elementAt(i)).getQueuedTime()
            : earliestResume;
      }
      i++;
    }

    if (scheduledJobs == queue.waitingList.size() + queue.activeList.size()) {
      earliestResume = 600000L
          + earliestResume
          - Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();
      if (earliestResume >= 0L) {
        Logger
            .log("All files are in queue. Going to put queue into sleep");
        queue.sleepTimer = new Timeout();
        queue.sleepTimer.setListener(new RefreshTask(queue));
        queue.sleepTimer.schedule(earliestResume);
        return true;
      }
    }
    return false;
  }

  static boolean rotateQueueFor(DownloadQueue queue) {
    return queue.rotateQueue();
  }

  static boolean isDequeueBlocked(DownloadQueue queue) {
    return queue.dequeueBlocked;
  }

  static boolean blockDequeue(DownloadQueue queue, boolean unused) {
    queue.dequeueBlocked = true;
    return true;
  }

  static void startRotation(DownloadQueue queue) {
    new Thread(new DownloadQueueWorker(queue)).start();
  }
}
