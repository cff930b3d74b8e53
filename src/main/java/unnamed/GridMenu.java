/*
 * Draws its ImageItem entries as a three-column grid under a title line and moves a highlight with
 * the arrow keys. handleKey moves selectedIndex and returns true when focus stays in the grid,
 * false when it should leave above or below. updateSelection highlights the new entry and clears
 * the previous one. layout sizes the entries and sets the grid height, so it needs to run after
 * entries are added. createBackground builds a gradient image cached for all instances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridMenu extends ListItem2 {
    /**
     * -1 means no selection with focus above the grid; entries.size() marks focus past the last
     * entry.
     */
    private int selectedIndex = -1;
    /**
     * Entry highlighted last, so updateSelection can clear it; -1 while none has been highlighted.
     */
    private int lastSelectedIndex = -1;
    private final Font font;
    private final int lineHeight;
    /**
     * Shared by all instances and rebuilt only when a larger size is requested.
     */
    private static Image background;
    private final Vector entries;
    /**
     * When true, UP at index 0 or -1 keeps focus instead of leaving the grid.
     */
    private boolean wrapping = false;
    /**
     * When true, DOWN from the last row leaves the index where it is instead of moving past the
     * end.
     */
    private boolean closed = false;

    public GridMenu() {
        this.entries = new Vector();
        this.font = Font.getFont(0, 1, 0);
        // Two extra pixels of spacing below the title line.
        this.lineHeight = this.font.getHeight() + 2;
    }

    public final void addItem(ImageItem item) {
        this.entries.addElement(item);
        getLayoutHeight();
        this.entries.size();
        this.entries.size();
    }

    public final void setWrap(boolean wrap, boolean closed) {
        this.wrapping = true;
        this.closed = true;
    }

    public final void paint(Graphics g) {
        // Items are laid out in a grid of three columns below the title line
        int itemWidth = getLayoutWidth() / 3;
        g.setColor(FireCanvas.bottomColor);
        String title = "Select item";

        // The title falls back to the fixed text when the selection is -1 or past the end.
        if (this.selectedIndex > -1 && this.selectedIndex < this.entries.size()) {
            title = ((ImageItem) this.entries.elementAt(this.selectedIndex)).getLabel();
        }
        g.setFont(this.font);
        // Anchor 20 is TOP|LEFT.
        g.drawString(title, 10, 2, 20);

        for (int i = 0; i < this.entries.size(); i++) {
            ImageItem img = (ImageItem) this.entries.elementAt(i);
            int posX = (i % 3) * itemWidth + 3;
            // Row height comes from each entry's layout height; index 4 is row 1, column 1.
            int posY = (i / 3) * img.getLayoutHeight() + 4 + this.lineHeight;
            g.setColor(0);
            // Translate so each entry paints at its own origin, then undo it so the next offset
            // starts from the grid origin.
            g.translate(posX, posY);
            img.paint(g);
            g.translate(-posX, -posY);
        }
    }

    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                // At index 0 or -1 without wrapping, the highlight is cleared and focus leaves
                // upward.
                if (this.selectedIndex <= 0) {
                    if (!this.wrapping) {
                        if (this.selectedIndex > -1 && this.selectedIndex < this.entries.size()) {
                            ((ImageItem) this.entries.elementAt(this.selectedIndex)).setHighlighted(false);
                        }
                        this.selectedIndex = -1;
                        return false;
                    }
                } else if (this.selectedIndex == this.entries.size()) {
                    this.selectedIndex = this.entries.size() - 1;
                } else if (this.selectedIndex - 3 <= -1) {
                    if (!this.wrapping) {
                        this.selectedIndex = -1;
                    }
                    return false;
                } else {
                    this.selectedIndex -= 3;
                }
                updateSelection();
                return true;
            case Canvas.LEFT:
                // LEFT from column 0 jumps to column 2 of the same row, clamped on a short last
                // row; with 5 entries, index 3 moves to 5, then to 4.
                if (this.selectedIndex % 3 == 0) {
                    this.selectedIndex = (this.selectedIndex + 3) - 1;
                    if (this.selectedIndex > this.entries.size() - 1) {
                        this.selectedIndex = this.entries.size() - 1;
                    }
                } else if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    updateSelection();
                    return true;
                }
                updateSelection();
                return true;
            case Canvas.RIGHT:
                // RIGHT from column 2 wraps to column 0 of the same row, so 5 goes to 3.
                if (this.selectedIndex % 3 == 2) {
                    this.selectedIndex = (this.selectedIndex - 3) + 1;
                } else if (this.selectedIndex < this.entries.size()) {
                    this.selectedIndex++;
                    updateSelection();
                    return true;
                }
                updateSelection();
                return true;
            case Canvas.DOWN:
                // DOWN from -1 enters the grid at index 0.
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 0;
                } else if (this.selectedIndex >= this.entries.size() - 1) {
                    if (!this.closed) {
                        this.selectedIndex = this.entries.size();
                        if (this.selectedIndex > -1 && this.selectedIndex < this.entries.size()) {
                            ((ImageItem) this.entries.elementAt(this.selectedIndex)).setHighlighted(false);
                        }
                        return false;
                    }
                } else if (this.selectedIndex + 3 >= this.entries.size()) {
                    if (!this.closed) {
                        if (this.selectedIndex > -1 && this.selectedIndex < this.entries.size()) {
                            ((ImageItem) this.entries.elementAt(this.selectedIndex)).setHighlighted(false);
                        }
                        this.selectedIndex = this.entries.size();
                    }
                    return false;
                } else {
                    this.selectedIndex += 3;
                    updateSelection();
                    return true;
                }
                updateSelection();
                return true;
            case Canvas.FIRE:
                // FIRE triggers the item's command and still returns false.
                fireCommand();
                return false;
            default:
                return false;
        }
    }

    private void updateSelection() {
        // Out-of-range indexes, -1 and past-the-end, change no highlight and leave
        // lastSelectedIndex as it was.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
            ((ImageItem) this.entries.elementAt(this.selectedIndex)).setHighlighted(true);
            if (this.lastSelectedIndex == -1 || this.lastSelectedIndex == this.selectedIndex) {
            } else {
                ((ImageItem) this.entries.elementAt(this.lastSelectedIndex)).setHighlighted(false);
            }
            this.lastSelectedIndex = this.selectedIndex;
        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void layout() {
        int width = getLayoutWidth();
        int containerHeight = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            ListItem2 item = (ListItem2) this.entries.elementAt(i);
            // Each entry gets a third of the width left after 36 px are reserved; 180 px gives 48
            // px per entry.
            item.setLayoutWidth(((width - 30) - 6) / 3);
            item.layout();
            // The height of the last entry laid out is used for every row.
            containerHeight = item.getLayoutHeight();
        }
        // (n+2)/3 rounds the row count up, so 7 entries give 3 rows; 8 px and the title line are
        // added.
        setLayoutHeight(((this.entries.size() + 2) / 3) * containerHeight + 8 + this.lineHeight);
    }

    public static Image createBackground(int width, int height) {
        // The cached image is reused when it is at least as large in both dimensions, so a call
        // may return an image bigger than requested.
        if (background == null || background.getHeight() < height || background.getWidth() < width) {
            Logger.log(new StringBuffer().append("Creating new LisbBox background with size ")
                    .append(width).append(" x ").append(height).toString());

            background = Image.createImage(width, height);
            Graphics g = background.getGraphics();
            // Stretch a 50 pixel wide gradient strip across the full width
            int shadowHeight = 50;
            int[] srcRgb = new int[shadowHeight];
            // Reads the first 50 pixels of the top row of the shadow image.
            FireCanvas.shadowTop.getRGB(srcRgb, 0, shadowHeight, 0, 0, shadowHeight, 1);
            int[] dstRgb = new int[width];
            for (int i = 0; i < width; i++) {
                // Scales each column onto the strip; width 100 gives srcRgb[i/2].
                dstRgb[i] = srcRgb[(i * shadowHeight) / width];
            }
            for (int i = 0; i < width; i++) {
                // setColor uses only the low 24 bits, so the alpha byte from getRGB has no effect.
                g.setColor(dstRgb[i]);
                // Lines span rows 1 to height-2, leaving row 0 and the last row undrawn.
                g.drawLine(i, 1, i, height - 2);
            }
        }
        return background;
    }
}
