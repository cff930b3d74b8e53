package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A ringtone root entry. The subtitle is the query sent to Ringtones/Search.ashx.
 */
public final class MenuEntry {
    private final int id;
    private final String title;
    private final String subtitle;
    private final Image icon;

    public MenuEntry(int id, String title, String subtitle, Image icon) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * May be null when the entry came without an icon.
     */
    public final Image getIcon() {
        return icon;
    }
}
