package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows video preview in full screen
 */
final class FullScreenCanvas extends Canvas {

  /**
   * Whether playback is paused
   */
  private boolean paused = false;
  /**
   * Video preview is painted outside this canvas, so paint leaves the screen to the player.
   */
  private final MediaCanvas mediaCanvas;

  /**
   * Create new full screen canvas to show video preview.
   * @param mediaCanvas
   */
  public FullScreenCanvas(MediaCanvas mediaCanvas) {
    super();
    this.mediaCanvas = mediaCanvas;
    setFullScreenMode(true);
  }//end FullScreenCanvas

  /**
   * Paint the preview
   * @param graphics graphics to paint on
   */
  public final void paint(Graphics graphics) {
  }//end paint

  /**
   * On pressed keyboard key
   * @param keyCode a key pressed by user
   */
  public final void keyPressed(int keyCode) {
    /* Ignore media keys */
    if (keyCode != -36 && keyCode != -37) {

      // Key -6 toggles pause on the player, media keys -36 and -37 go to the default handling, and
      // every other key releases the player and returns to the app.
      if (keyCode == -6) {
        /* Handle pause */
        if (paused) {
          MediaCanvas.getController(mediaCanvas).wake();
          paused = false;
        } else {
          MediaCanvas.getController(mediaCanvas).stopController();
          paused = true;
        }
      } else {
        /* Return back to application */
        MediaCanvas.closePlayer(mediaCanvas);
        MobilBoom.getInstance().showForm(MediaCanvas.getReturnScreen(mediaCanvas));
      }
    } else {
      super.keyPressed(keyCode);
    }
  }//end keyPressed
}//end FullScreenCanvas
