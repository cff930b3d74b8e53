/*
 * Paints a list row with an optional label, an optional right-hand icon and a framed bar filled
 * from a clipped progress.png image. In mode 2 the fill is a fixed 30-pixel block whose position
 * moves on each paint. In other modes the fill width follows the percentage set through
 * setProgress, and that percentage is printed. layout sizes the row to its tallest part.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBarItem extends ListItem2 {
    private final Image icon;
    private final String label;
    private int progress;
    private int step = 5;
    private Font font = FireCanvas.boldFont;
    /**
     * Cleared once a painted percentage reaches 100; isSelectable returns it, so a finished bar is
     * no longer selectable, while mode 2 never clears it.
     */
    private boolean progressing = true;
    private final int mode;

    public ProgressBarItem(final Image icon, final String label, final int mode) {
        this.icon = icon;
        this.label = label;
        this.mode = mode;
        if (mode == 2) {
            progress = 1;
        }
    }

    /**
     * 
     * @param progress
     */
    public final void setProgress(final int progress) {
        this.progress = progress;
    }

    /**
     * @see unnamed.ListItem2#isSelectable()
     */
    public final boolean isSelectable() {
        if (progressing) return true;
        return false;
    }

    public final void paint(final Graphics g) {
        final int width = getLayoutWidth();
        final int height = getLayoutHeight();
        int topOffset = 4;
        int rightOffset = 0;
        if (label != null) {
            g.setFont(font);
            g.setColor(FireCanvas.bottomColor);
            g.drawString(label, 10, 5, Graphics.LEFT | Graphics.TOP);
            topOffset += font.getHeight();
        }
        if (icon != null) {
            final int iconY = (height - icon.getHeight()) / 2;
            g.drawImage(icon, width - 10 - icon.getWidth(), iconY, Graphics.LEFT | Graphics.TOP);
            rightOffset = icon.getWidth();
            // The bar is placed no higher than 15 pixels above the icon's bottom edge, so a tall
            // icon pushes it down.
            topOffset = topOffset < iconY + icon.getHeight() - 15 ? iconY + icon.getHeight() - 15 : topOffset;
        }
        // Room is left for the icon and 30 pixels of margin: a 176-wide row with a 32-wide icon
        // gives a 114-wide bar.
        final int realWidth = width - rightOffset - 30;
        g.setColor(0xE3FBFF);
        g.fillRect(10, topOffset , realWidth, 12);
        g.setColor(0x006599);
        g.drawRect(10, topOffset , realWidth, 12);
        g.setColor(0x006599);
        g.drawLine(11, topOffset + 13, realWidth + 10 + 1, topOffset + 13);
        g.drawLine(realWidth + 10 + 1, topOffset + 1, realWidth + 10 + 1, topOffset + 13);
        g.setColor(0xB2E0F0);
        g.drawLine(11, topOffset + 11, realWidth + 10 - 1, topOffset + 11);
        g.drawLine(realWidth + 10 - 1, topOffset + 1, realWidth + 10 - 1, topOffset + 11);
        g.setColor(0xFFFFFF);
        g.drawLine(11, topOffset + 1, realWidth + 10 - 1, topOffset + 1);
        g.drawLine(11, topOffset + 1, 11, topOffset + 11);
        // With a 114-wide bar, progress 50 fills 57 pixels; in mode 2 the block is 30 wide and
        // starts (114 - 30) / 100 * progress in, so progress 96 puts it 80 pixels in.
        final int progressWidth = mode == 2 ? 30 : (int) (progress * (((double) realWidth) / 100));
        final int offset = mode == 2 ? (int) ((((double) realWidth - progressWidth) / 100) * progress) : 1;
        // clipRect intersects the current clip, so only the fill region of the image drawn next
        // shows; setClip then restores the whole row.
        g.clipRect(10 + offset, topOffset + 1, progressWidth, 13);
        final Image progressImage = ImageCache.getInstance().loadImage("/progress.png");
        g.drawImage(progressImage, 8, topOffset + 1, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, getLayoutWidth(), getLayoutHeight());
        if (mode == 2) {
            // The sign check runs after the move, so from 1 the position climbs by 5 to 96, flips,
            // falls back to 1 and flips again, staying between 1 and 96.
            progress = progress + step;
            if (progress > 100 - step || progress < -step) {
                step = -step;
            }
        } else {
            g.setColor(FireCanvas.bottomColor);
            g.drawString("" + progress + "%", 10 +  (realWidth - 5) / 2  - 5, topOffset - 1, Graphics.LEFT | Graphics.TOP);
            if (progress >= 100) {
                progressing = false;
            }
        }
    }

    public final void layout() {
        int height = 20;
        if (icon != null) {
            height = height > icon.getHeight() ? height : icon.getHeight();
        }
        if (label != null) {
            height = height > font.getHeight() ? height : font.getHeight();
        }
        // Height is the tallest of 20, the icon and the label font, plus 5 pixels.
        this.setLayoutHeight(height + 5);
    }


}
