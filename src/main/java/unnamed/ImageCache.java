/*
 * Keeps every image loaded from a resource path in a Hashtable so each path is read only once; the
 * single instance comes from getInstance.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
   private final Hashtable cache = new Hashtable();
   private static ImageCache instance;

   private ImageCache() {
   }

   public static ImageCache getInstance() {
      if(instance == null) {
         instance = new ImageCache();
      }

      return instance;
   }

   /**
    * Returns the cached image for the path if there is one; otherwise it loads it with
    * Image.createImage, caches it and returns it. If loading throws IOException, the failure is
    * logged, MobilBoom's exit is called and null is returned without caching, so a later call
    * tries again.
    */
   public final Image loadImage(String path) {
      Object cached;
      if((cached = this.cache.get(path)) != null) {
         return (Image)cached;
      } else {
         Logger.log(new StringBuffer().append("Image ").append(path).append(" not found in memory. Trying to load ...").toString());

         Image image;
         try {
            image = Image.createImage(path);
         } catch(IOException e) {
            StringBuffer buffer = new StringBuffer();
            Logger.log(buffer.append("Error ! Can't load image : ").append(path).toString());
            MobilBoom.getInstance().exit();
            return null;
         }

         this.cache.put(path, image);
         return image;
      }
   }
}
