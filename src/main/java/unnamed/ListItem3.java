package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A plain holder for an id, a name and an icon; all fields start as 0 or null.
 */
public final class ListItem3 {
    private int id;
    private String name;
    private Image icon;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Image getIcon() {
        return this.icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }
}
