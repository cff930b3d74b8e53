package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Theme images looked up by key; each key names the resource "/key.png".
 */
public final class ImageCache2 {
    public static Image getImage(String key) {
        return ImageCache.getInstance().loadImage("/" + key + ".png");
    }
}
