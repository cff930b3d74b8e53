/*
 * Starts playback of media from one of three sources: a file name, a media id with a MIME type, or
 * raw bytes with MIME and content types. For video on platform type 2, requestPlay shows a
 * two-entry panel whose choice goes to ConfirmListener; otherwise it plays at once. startPlayback
 * picks the source, builds a MediaCanvas with the stored screen mode and billing flag, registers a
 * background listener and runs PlayerRunnable on a new thread. setScreenMode and restartPlayback
 * let other classes change the mode and start again.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class MediaLauncher implements CommandListener {
   private final ListScreen owner;
   private String fileName;
   private long mediaId;
   private String mimeType;
   private byte[] data;
   private String contentType;
   /**
    * Passed to each MediaCanvas; it stays 1 until setScreenMode changes it.
    */
   private int screenMode = 1;
   private boolean video = false;
   private boolean autoPlay;

   public MediaLauncher(ListScreen owner, String fileName) {
      this.owner = owner;
      this.fileName = fileName;
      // Video is detected by suffix only, ignoring case: "clip.MP4" and "a.3gp" both count.
      this.video = fileName.toLowerCase().endsWith("3gp") || fileName.toLowerCase().endsWith("mp4");
   }

   public MediaLauncher(ListScreen owner, long mediaId, String mimeType) {
      this.owner = owner;
      this.mediaId = mediaId;
      this.mimeType = mimeType;
      this.video = true;
   }

   private MediaLauncher(ListScreen owner, byte[] data, String mimeType, String contentType) {
      this.owner = owner;
      this.data = data;
      this.mimeType = mimeType;
      this.contentType = contentType;
      // True when the content type contains "video" anywhere, as in "video/3gpp". The public byte
      // constructor passes "audio/mpeg", so its content is treated as audio.
      this.video = this.contentType.toLowerCase().indexOf("video") != -1;
   }

   public MediaLauncher(ListScreen owner, byte[] data, String mimeType) {
      this(owner, data, mimeType, "audio/mpeg");
   }

   public final void requestPlay(boolean billingPending) {
      // Stored so a later startPlayback, including one after the choice panel, passes it to
      // setBillingPending.
      this.autoPlay = billingPending;
      if(SettingsManager.getInstance().getPlatformType() == 2 && this.video) {
         Command playInPlace = new Command(ResourceStrings.getInstance().getString(126), 4, 1);
         Command playExternal = new Command(ResourceStrings.getInstance().getString(188), 4, 1);
         CommandListScreen playerPanel;
         (playerPanel = new CommandListScreen()).addCommandItem(playInPlace);
         playerPanel.addCommandItem(playExternal);
         playerPanel.setCommand(CommandRegistry.getInstance().getSelectCommand());
         playerPanel.setCommandListenerFor(new ConfirmListener(this, playInPlace));
         FireCanvas.getInstance((Display)null).setPanel(playerPanel);
      } else {
         this.startPlayback();
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == null) {
         MobilBoom.getInstance().showForm(this.owner);
      }

   }

   private void startPlayback() {
      MediaCanvas mediaCanvas;
      // A file name takes precedence over a media id, which takes precedence over bytes. A media
      // id of 0 counts as unset.
      if(this.fileName != null) {
         mediaCanvas = new MediaCanvas(MobilBoom.getInstance(), this.owner, this.fileName);
      } else if(this.mediaId != 0L) {
         mediaCanvas = new MediaCanvas(MobilBoom.getInstance(), this.owner, this.mediaId, this.mimeType);
      } else {
         if(this.data == null) {
            Logger.log("Can\'t recognize playing mode ! Exiting.");
            MobilBoom.getInstance().showForm(this.owner);
            return;
         }

         mediaCanvas = new MediaCanvas(MobilBoom.getInstance(), this.owner, this.data, this.mimeType, this.contentType);
      }

      mediaCanvas.setScreenMode(this.screenMode);
      mediaCanvas.setBillingPending(this.autoPlay);
      // Media-id playback gets a listener that also receives the canvas; the other sources get
      // IgnoreCommandListener.
      if(this.mediaId != 0L) {
         MobilBoom.getInstance().runInBackground(new PlaybackCancelListener(this, mediaCanvas));
      } else {
         MobilBoom.getInstance().runInBackground(new IgnoreCommandListener(this));
      }

      (new Thread(new PlayerRunnable(this, mediaCanvas))).start();
   }

   static int setScreenMode(MediaLauncher launcher, int screenMode) {
      return launcher.screenMode = screenMode;
   }

   static void restartPlayback(MediaLauncher launcher) {
      launcher.startPlayback();
   }
}
