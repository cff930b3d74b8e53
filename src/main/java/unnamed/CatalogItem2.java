/*
 * Contract for a displayable catalog entry: title, subtitle, image, numeric id, count and type,
 * plus a hook that attaches an array of commands with their listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public interface CatalogItem2
{

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract Image getImage();

    public abstract long getId();

    public abstract int getCount();

    public abstract int getType();

    public abstract void addCommands(Command acommand[], ActionHandler listener);
}
