package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One checkable row of a ListBox: an icon, a title with an optional suffix, an optional subtitle
 * line and an optional flag icon at the right edge. The value is what the row stands for.
 */
public class MediaListItem extends ListItem2 {
    String title;
    String displayText = "";
    Image icon;
    Integer highlightColour;
    int textColor;
    int scrollOffset;
    boolean titleScrolling;
    private final String subtitle;
    private final Object value;
    private final Image flagIcon;
    private boolean marked;
    private boolean highlighted;
    private String suffix = "";
    private Font font = FireCanvas.plainFont;
    private ListBox listBox;

    public MediaListItem(String title, String subtitle, Image icon, Object value, boolean marked) {
        this(title, subtitle, icon, value, marked, null);
    }

    public MediaListItem(String title, String subtitle, Image icon, Object value, boolean marked, Image flagIcon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.value = value;
        this.marked = marked;
        this.flagIcon = flagIcon;
    }

    public final Object getValue() {
        return value;
    }

    public final boolean isMarked() {
        return marked;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final void setImage(Image icon) {
        this.icon = icon;
    }

    /**
     * Text appended to the title, such as a count; it shows after the next layout.
     */
    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public final ListBox getListBox() {
        return listBox;
    }

    public final void setListBox(ListBox listBox) {
        this.listBox = listBox;
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    public final void setHighlightColour(Integer colour) {
        this.highlightColour = colour;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final int getWidth() {
        return getLayoutWidth();
    }

    /**
     * The height the row needs: one line of the title font plus padding, a second line when
     * there is a subtitle, and at least the icon height plus padding.
     */
    public int getHeight() {
        int height = font.getHeight() + 5;
        if (subtitle != null) {
            height += FireCanvas.defaultFont.getHeight() + 3;
        }
        if (icon != null && icon.getHeight() + 5 > height) {
            height = icon.getHeight() + 5;
        }
        return height;
    }

    private int getTextWidth() {
        int shift = icon == null ? 0 : icon.getWidth();
        int flagWidth = flagIcon == null ? 0 : flagIcon.getWidth() + 2;
        return getWidth() - 8 - shift - flagWidth;
    }

    /**
     * Sets the height and cuts the title plus suffix to the width; a cut title scrolls while the
     * row is highlighted.
     */
    public void layout() {
        setLayoutHeight(getHeight());
        String text = title + suffix;
        int available = getTextWidth();
        titleScrolling = font.stringWidth(text) > available;
        if (!titleScrolling) {
            displayText = text;
        } else {
            int maxWidth = available - font.stringWidth("...");
            int cut = text.length();
            while (cut > 0 && font.stringWidth(text.substring(0, cut)) > maxWidth) {
                cut--;
            }
            displayText = text.substring(0, cut) + "...";
        }
    }

    public void paint(Graphics g) {
        int w = getWidth();
        int h = getLayoutHeight();
        int shift = icon == null ? 0 : icon.getWidth();
        if (highlighted) {
            g.drawRegion(ListBox.createBackground(w, h), 0, 0, w - 4, h - 3, 0, 1, 1, 20);
            g.setColor(26265);
            g.drawRect(0, 0, w - 5, h - 4);
            g.setColor(4883967);
            g.drawLine(1, h - 3, w - 4, h - 3);
            g.drawLine(w - 4, 1, w - 4, h - 3);
            g.setColor(7654384);
            g.drawLine(2, h - 5, w - 6, h - 5);
            g.drawLine(w - 6, 1, w - 6, h - 5);
            g.setColor(0xffffff);
            g.drawLine(1, 1, w - 6, 1);
            g.drawLine(1, 1, 1, h - 5);
        }
        if (icon != null) {
            g.drawImage(icon, 2, 2, 20);
        }
        if (flagIcon != null) {
            g.drawImage(flagIcon, w - 6 - flagIcon.getWidth(), 2, 20);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(shift + 5, 1, getTextWidth(), h);
        g.setColor(textColor);
        g.setFont(font);
        if (highlighted && titleScrolling) {
            String text = title + suffix;
            g.drawString(text, shift + 5 - scrollOffset, 1, 20);
            scrollOffset++;
            // The title moves one pixel per paint and starts over once it has passed.
            if (scrollOffset > font.stringWidth(text)) {
                scrollOffset = 0;
            }
        } else {
            g.drawString(displayText, shift + 5, 1, 20);
            scrollOffset = 0;
        }
        if (subtitle != null) {
            g.setFont(FireCanvas.defaultFont);
            g.drawString(subtitle, shift + 5, font.getHeight() + 3, 20);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public boolean isSelectable() {
        return true;
    }
}
