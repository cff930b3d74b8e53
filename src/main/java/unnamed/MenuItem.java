/*
 * Holds one browser menu entry: a fixed title and subtitle, plus mutable extra text, image and
 * state. The browser argument is not stored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem
{
    public final String title;
    public final String subtitle;
    public String extra;
    public Image image;
    public int state;

    public MenuItem( MediaBrowser browser, String title, String subtitle )
    {
        this.title    = title;
        this.subtitle = subtitle;
    }
}
