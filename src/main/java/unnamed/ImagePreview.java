/*
 * Shows one picture full screen, read from a file connection or over HTTP, and shrinks it to fit
 * the screen when it is larger. showItem asks NetworkUtil for a stream URL sized to this canvas,
 * and loadImage hands a file name to DeferredCall2 on a new thread. loadFromSource does the
 * blocking read, decode and scaling, then repaints and makes this canvas current. The cancelled
 * flag is shared by the key handler, setCancelled and the loader, and the loader checks it between
 * stages. If scaling runs out of memory, the original image is kept and the arrow keys scroll a
 * screen-sized window over it.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePreview extends Canvas {
   /**
    * Screen shown again when the user leaves with a non-scroll key or when loading or painting
    * fails.
    */
   private final ListScreen previousScreen;
   /**
    * The image that paint draws. It is null until loading finishes and again after hideNotify, and
    * while null paint shows the waiting text.
    */
   private Image image;
   /**
    * In full-size mode the offsets are the source position of the visible window inside the image.
    * Otherwise they are the screen position of the image's top-left corner, used for centring.
    */
   private int offsetX;
   private int offsetY;
   /**
    * When the loader sees this flag, it returns before replacing the screen the user went back to.
    */
   private boolean cancelled;
   /**
    * Set to true only after scaling ran out of memory and the unscaled image is shown instead.
    */
   private boolean fullSize = false;
   /**
    * Decoded source image before scaling, kept as the fallback when scaling fails.
    */
   private Image loadedImage;

   public ImagePreview(ListScreen previousScreen) {
      this.setFullScreenMode(true);
      this.previousScreen = previousScreen;
      this.cancelled = false;
   }

   /**
    * The RetryActionListener, when requested, is registered only after the DeferredCall2 thread
    * has been started.
    */
   public final void loadImage(String filename, boolean showWaitPopup) {
      (new Thread(new DeferredCall2(this, filename))).start();
      if(showWaitPopup) {
         MobilBoom.getInstance().runInBackground(new RetryActionListener(this));
      }

   }

   public final void paint(Graphics g) {
      try {
         // The canvas is cleared to black on every paint because a centred or clipped image need
         // not cover the whole screen.
         g.setColor(0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         if(this.image != null) {
            Logger.log("Painting the _image on screen");
            if(this.fullSize) {
               // In full-size mode only a screen-sized region starting at the scroll offset is
               // copied, so the oversized image is never drawn whole; a side shorter than the
               // screen is copied whole.
               g.drawRegion(this.image, this.offsetX, this.offsetY, Math.min(this.getWidth(), this.image.getWidth()), Math.min(this.getHeight(), this.image.getHeight()), 0, 0, 0, 20);
            } else {
               // Anchor 20 is TOP|LEFT, so the offsets place the image's top-left corner.
               g.drawImage(this.image, this.offsetX, this.offsetY, 20);
            }
         } else {
            g.drawString("Preparing preview...", 10, 30, 20);
         }

      } catch (Exception e) {
         // Any drawing failure, including running out of memory, pops the top layer and returns to
         // the previous screen with message 190.
         Logger.log("Unknown error on displaying _image.");
         this.showError(ResourceStrings.getInstance().getString(190));
      } catch (OutOfMemoryError e) {
         Logger.log("Can\'t display _image. It\'s too big");
         this.showError(ResourceStrings.getInstance().getString(190));
      }
   }

   protected final void hideNotify() {
      Logger.log("Deleteng the _image.");
      // Dropping the reference lets the pixels be reclaimed while the canvas is hidden.
      this.image = null;
   }

   protected final void keyPressed(int keyCode) {
      super.keyPressed(keyCode);
      // Game actions 1 (UP), 2 (LEFT), 5 (RIGHT) and 6 (DOWN) scroll by 2 pixels. Any other key,
      // FIRE included, cancels and returns to the previous screen.
      switch(this.getGameAction(keyCode)) {
      case 1:
         // At an edge the press is ignored: break leaves the switch without repainting or exiting.
         if(this.offsetY > 0) {
            this.offsetY -= 2;
            this.repaint();
            return;
         }
         break;
      case 2:
         if(this.offsetX > 0) {
            this.offsetX -= 2;
            this.repaint();
            return;
         }
         break;
      case 3:
      case 4:
      default:
         this.cancelled = true;
         MobilBoom.getInstance().showForm(this.previousScreen);
         return;
      case 5:
         // Scrolling right stops once the offset reaches image width minus screen width minus 2.
         // For example, a 400-pixel image on a 240-pixel screen stops at offset 158.
         if(this.offsetX < this.image.getWidth() - this.getWidth() - 2) {
            this.offsetX += 2;
            this.repaint();
            return;
         }
         break;
      case 6:
         // Same bound vertically, using the image and screen heights.
         if(this.offsetY < this.image.getHeight() - this.getHeight() - 2) {
            this.offsetY += 2;
            this.repaint();
         }
      }
   }

   private void showError(String message) {
      // The layer is popped and the previous screen shown first, so the popup attaches to
      // whichever panel is current after that switch.
      FireCanvas.getInstance((Display)null).popLayer();
      MobilBoom.getInstance().showForm(this.previousScreen);
      FireCanvas.getInstance((Display)null).getCurrentPanel().showPopup(message, null);
   }

   public final void showItem(FeedItem feedItem) {
      // A previous cancellation is cleared before the new request is made, so the new load is not
      // dropped.
      this.cancelled = false;
      MobilBoom.getInstance().runInBackground(new CancelActionListener(this));
      NetworkUtil.requestStreamUrl(new ImageLinkHandler(this), feedItem.getId(), this.getWidth(), this.getHeight());
   }

   static void loadFromSource(ImagePreview preview, String source) {
      HttpConnection httpConn = null;
      FileConnection fileConn = null;
      InputStream input = null;
      // Any source whose lower-cased form does not start with "http" is opened as a
      // FileConnection.
      if(!source.toLowerCase().startsWith("http")) {
         // Memory is freed before decoding, since the decoded image and later an RGB copy must
         // both fit.
         System.gc();
         Logger.log(new StringBuffer().append("User request to show _image : ").append(source).toString());

         try {
            try {
               try {
                  fileConn = (FileConnection)Connector.open(source, Connector.READ);
                  preview.loadedImage = Image.createImage(input = fileConn.openInputStream());
                  // A null image takes the same path as a read error: message 150 over the
                  // previous screen.
                  if(preview.loadedImage == null) {
                     throw new IOException();
                  }
               } catch (IOException e) {
                  Logger.log(new StringBuffer().append("Can\'t open file : ").append(source).toString());
                  preview.showError(ResourceStrings.getInstance().getString(150));
                  return;
               }
            } finally {
               // Closes the stream and connection on every exit from the read, including the early
               // return after an error.
               try {
                  if(input != null) {
                     input.close();
                  }
                  if(fileConn != null) {
                     fileConn.close();
                  }
               } catch (IOException e) {
                  Logger.log(new StringBuffer().append("Error on closing file : ").append(source).toString());
               }

            }
         } catch (Exception e) {
            // Non-IO exceptions from opening or reading return to the previous screen without a
            // popup.
            Logger.log(new StringBuffer().append("Error on reading image: ").append(e.toString()).toString());
            MobilBoom.getInstance().showForm(preview.previousScreen);
            return;
         }
      } else {
         try {
            try {
               httpConn = (HttpConnection)Connector.open(source, Connector.READ);
               httpConn.setRequestMethod("GET");
               int httpCode;
               // Any status other than 200 leaves before reading the body, and the finally block
               // still closes the connection.
               if((httpCode = httpConn.getResponseCode()) != HttpConnection.HTTP_OK) {
                  Logger.log(new StringBuffer().append("Illegal return code: ").append(httpCode).toString());
                  MobilBoom.getInstance().showForm(preview.previousScreen);
                  return;
               }

               preview.loadedImage = Image.createImage(input = httpConn.openDataInputStream());
               // The top layer is popped here only after a successful HTTP download; the file path
               // does not pop it.
               FireCanvas.getInstance((Display)null).popLayer();
               Logger.log("Image was successfully downloaded");
            } catch (Exception e) {
               Logger.log(new StringBuffer().append("Error in image downloading: ").append(e.toString()).toString());
               MobilBoom.getInstance().showForm(preview.previousScreen);
               return;
            }
         } finally {
            try {
               if(input != null) {
                  input.close();
               }
               if(httpConn != null) {
                  httpConn.close();
               }
            } catch (IOException e) {
               Logger.log(new StringBuffer().append("Error on closing streams : ").append(e.toString()).toString());
            }

         }
      }

      try {
         // A cancel during the read stops here, before any scaling work.
         if(preview.cancelled) {
            return;
         }

         // From here loadedHeight carries the target width and loadedWidth the target height, and
         // they are passed in that order as width and height to scaleRgb and createRGBImage.
         int loadedHeight = preview.loadedImage.getWidth();
         int loadedWidth = preview.loadedImage.getHeight();
         Logger.log(new StringBuffer().append("Image size : ").append(loadedHeight).append(" x ").append(loadedWidth).toString());
         // very large images are treated as not fitting into memory
         if(preview.loadedImage.getWidth() + preview.loadedImage.getHeight() > 1500) {
            throw new OutOfMemoryError();
         }

         if(preview.loadedImage.getWidth() > preview.getWidth() || preview.loadedImage.getHeight() > preview.getHeight()) {
            Logger.log(new StringBuffer().append("Image doesn\'t fit to screen. Resize is required. Size : ").append(preview.loadedImage.getWidth()).append(" x ").append(preview.loadedImage.getHeight()).toString());
            // When only the width is too large, the width becomes the screen width and the height
            // keeps the ratio. A 320 x 200 image on a 240 x 320 screen becomes 240 x 150.
            if(preview.loadedImage.getWidth() > preview.getWidth() && preview.loadedImage.getHeight() <= preview.getHeight()) {
               loadedHeight = preview.getWidth();
               loadedWidth = (int)((float)(loadedHeight * preview.loadedImage.getHeight()) / (float)preview.loadedImage.getWidth());
            } else {
               // When only the height is too large, the height becomes the screen height. A 200 x
               // 480 image on a 240 x 320 screen becomes 133 x 320 after truncation.
               if(preview.loadedImage.getHeight() > preview.getHeight() && preview.loadedImage.getWidth() <= preview.getWidth()) {
                  loadedWidth = preview.getHeight();
                  loadedHeight = (int)((float)(preview.loadedImage.getWidth() * loadedWidth) / (float)preview.loadedImage.getHeight());
               } else {
                  if(preview.loadedImage.getWidth() <= preview.getWidth() || preview.loadedImage.getHeight() <= preview.getHeight()) {
                     Logger.log(new StringBuffer().append("Can\'t recalculate _image size ! View aborted : ").append(preview.loadedImage.getWidth()).append(" x ").append(preview.loadedImage.getHeight()).toString());
                     MobilBoom.getInstance().showForm(preview.previousScreen);
                     return;
                  }

                  // When both sides are too large, the longer side is fitted to the matching
                  // screen side. A 600 x 400 image on a 240 x 320 screen becomes 240 x 160.
                  if(preview.loadedImage.getWidth() >= preview.loadedImage.getHeight()) {
                     loadedHeight = preview.getWidth();
                     loadedWidth = (int)((float)(loadedHeight * preview.loadedImage.getHeight()) / (float)preview.loadedImage.getWidth());
                  } else {
                     loadedWidth = preview.getHeight();
                     loadedHeight = (int)((float)(preview.loadedImage.getWidth() * loadedWidth) / (float)preview.loadedImage.getHeight());
                  }
               }
            }

            // Checked again before the costly pixel copy.
            if(preview.cancelled) {
               return;
            }

            try {
               Logger.log(new StringBuffer().append("Going to alocate array with size : ").append(preview.loadedImage.getWidth() * preview.loadedImage.getHeight()).toString());
               // The getRGB scan length equals the width, so rows are packed without gaps in this
               // width*height array.
               int[] imageRGBData = new int[preview.loadedImage.getWidth() * preview.loadedImage.getHeight()];
               preview.loadedImage.getRGB(imageRGBData, 0, preview.loadedImage.getWidth(), 0, 0, preview.loadedImage.getWidth(), preview.loadedImage.getHeight());
               Logger.log("Starting to resize _image");
               int[] resizedImageRGBData = ByteUtils.scaleRgb(imageRGBData, preview.loadedImage.getWidth(), preview.loadedImage.getHeight(), loadedHeight, loadedWidth);
               Logger.log("Resize finished");
               // Passing processAlpha as false makes the scaled image fully opaque.
               preview.image = Image.createRGBImage(resizedImageRGBData, loadedHeight, loadedWidth, false);
            } catch (OutOfMemoryError e) {
               // With the unscaled image kept, scrolling starts at the top-left corner.
               Logger.log("There is not enough memory to resize the picture !");
               System.gc();
               preview.image = preview.loadedImage;
               preview.fullSize = true;
               preview.offsetY = 0;
               preview.offsetX = 0;
            }
         } else {
            preview.image = preview.loadedImage;
         }

         if(!preview.fullSize) {
            // A smaller image is centred. For example, 240 x 150 on a 240 x 320 screen gives
            // offsets 0 and 85. Full-size mode keeps the scroll origin.
            preview.offsetX = preview.image.getWidth() < preview.getWidth()?(preview.getWidth() - preview.image.getWidth()) / 2:0;
            preview.offsetY = preview.image.getHeight() < preview.getHeight()?(preview.getHeight() - preview.image.getHeight()) / 2:0;
         }

         Logger.log(new StringBuffer().append("Preparation is done. Cancelled :").append(preview.cancelled).append(" Image to show :").append(preview.image.toString()).toString());
         // Last check before this canvas is made current.
         if(preview.cancelled) {
            return;
         }

         preview.repaint();
         MobilBoom.setCurrent(preview);
      } catch (OutOfMemoryError e) {
         // Catches the size limit and any out-of-memory outside the scaling block.
         preview.showError(ResourceStrings.getInstance().getString(190));
         return;
      }
   }

   static boolean setCancelled(ImagePreview preview, boolean value) {
      // Sets cancelled to true and returns it, for callers outside the class.
      return preview.cancelled = true;
   }

   static ListScreen getPreviousScreen(ImagePreview preview) {
      return preview.previousScreen;
   }
}
