/*
 * Task run when streaming times out. It logs the timeout, closes the owner's media player
 * controller and then shows that controller's return screen, so the player is closed before the
 * screen changes.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

final class StreamTimeout extends Task {
    private final PlaybackThread2 owner;

    StreamTimeout(final PlaybackThread2 argOwner) {
        this.owner = argOwner;
    }

    public void execute() {
        Logger.log("Timeout detected in streaming video. Aborting....");
        MediaCanvas.closePlayer(PlaybackThread2.getController(owner));
        MobilBoom.getInstance().showForm(MediaCanvas.getReturnScreen(PlaybackThread2.getController(owner)));
    }
}
