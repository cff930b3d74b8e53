/*
 * Fetches a song's preview clip and plays it. open clears the shared cancel flag, hands a listener
 * to the background runner and sends the preview request for the song's index, with a handler that
 * holds the song and the parent screen. handleResponse removes the top canvas layer first. It then
 * shows an error popup when the reply is missing or is an error packet, and otherwise plays the
 * bytes.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import javax.microedition.lcdui.Display;

public final class DetailLoader {

  //////////// Fields ////////////

  private static boolean cancelled = false;

  //////////// Methods ////////////

  public static void open(Song song, ListScreen parent) {
    // Cleared before the fetch starts; the wait popup's cancel sets it, and the reply is then
    // dropped.
    cancelled = false;
    MobilBoom.getInstance().runInBackground(new ExitCommandListener2());
    NetworkUtil.requestPreview(new ByteResponseHandler2(song, parent), song.getSongIndex());
  }

  private static void showError(String text) {
    FireCanvas.getInstance(null).getCurrentPanel().showPopup(text, null);
  }

  /**
   * Sets the shared flag and returns true.
   */
  static boolean markCancelled(boolean value) {
    cancelled = true;
    return true;
  }

  static boolean isCancelled() {
    return cancelled;
  }

  static void handleResponse(byte[] payload, Song song, ListScreen parent) {
    MediaLauncher player;
    // The layer is popped before any check, so it is removed on every outcome, whether that is an
    // error popup or playback.
    FireCanvas.getInstance((Display) null).popLayer();
    if (payload == null) {
      Logger.log("Can't receive preview clip from the server");
      showError(ResourceStrings.getInstance().getString(49));
      return;
    }
    // A first byte of 170 marks an error packet, as the log states.
    if (payload[0] == ((byte) 170)) {
      Logger.log("Error packet is received ! ");
      showError(ResourceStrings.getInstance().getString(50));
      return;
    }
    player = new MediaLauncher(parent, payload, song.getSongName());
    player.requestPlay(false);
  }

}
