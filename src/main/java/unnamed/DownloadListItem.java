/*
 * Draws one row of the downloads list for a download task: an icon, a title that scrolls sideways
 * while highlighted, and a bottom line that holds either a fixed label or a status text with a
 * progress bar. The constructor titles the row with the song's artist when the task is in state 6,
 * and with the item name otherwise. Each paint also recomputes the scrollable flag that
 * isSelectable reports, so whether the row can be selected follows the most recent paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownloadListItem extends MediaListItem {
    private final DownloadTask fileItem;
    /**
     * Set after paint has reloaded the icon for a state-6 task, so that reload happens at most
     * once for each row.
     */
    private boolean imageLoaded;
    /**
     * Recomputed during paint; it turns false only when a stalled task outside state 1 is drawn
     * while the title is not scrolling.
     */
    private boolean scrollable;

    public DownloadListItem(DownloadTask info)
    {
        super("", "", DownloadsTab.bulletImage(info),info, false);
        imageLoaded = false;
        scrollable = true;
        fileItem = info;
        if(fileItem.getState() == 6)
            title = ((SongInfo)fileItem.getSource()).getArtist();
        else
            title = fileItem.getItemName();
    }

    public final void paint(Graphics g)
    {
        Object bg = null;
        String activity = "";
        if(isHighlighted())
        {
            bg = new Integer(14941183);
        } else
        {
            bg = highlightColour;
        }
        int forcedColor = textColor;
        g.setFont(FireCanvas.plainFont);
        int shift = icon == null ? 0 : icon.getWidth();
        // bg is non-null whenever the row is highlighted, so the framed highlight below is drawn
        // for highlighted rows only.
        if(bg != null && isHighlighted())
        {
            int w = getWidth();
            int h = getHeight();
            Image highlight = null;
            // Uses the shared background image when one can be created, and otherwise fills a
            // rectangle in the current colour.
            if((highlight = ListBox.createBackground(getWidth(), getHeight())) != null)
                g.drawRegion(ListBox.createBackground(getWidth(), getHeight()), 0, 0, getWidth() - 4, getHeight() - 3, 0, 1, 1, 20);
            else
                g.fillRect(0, 0, getWidth() - 4, getHeight() - 3);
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
        // For a task in state 6 the icon is read again from the task's bullet image, on the first
        // paint that finds it in that state.
        if(fileItem.getState() == 6 && !imageLoaded)
        {
            icon = DownloadsTab.bulletImage(fileItem);
            imageLoaded = true;
        }
        if(icon != null)
            g.drawImage(icon, 2, 2, 20);
        g.setColor(forcedColor);
        // The clip is saved here and restored at the end, because the title clip below narrows it.
        int clippedH = g.getClipHeight();
        int clippedY = g.getClipY();
        int textLimit = 100;
        int xStart = 0;
        if(isHighlighted())
        {
            g.clipRect(shift + 5, 1, getWidth() - 8 - shift, getHeight());
            // While scrolling, the title moves one pixel left per paint and the offset wraps to 0
            // once it exceeds the title width; a 60-pixel title restarts after 61 paints.
            if(titleScrolling)
            {
                scrollable = true;
                g.drawString(title, (shift + 5) - scrollOffset, 1, 20);
                scrollOffset++;
                if(scrollOffset > FireCanvas.plainFont.stringWidth(title))
                    scrollOffset = 0;
            } else
            {
                g.drawString(title, shift + 5, 1, 20);
            }
        } else
        {
            // An unhighlighted row shows displayText instead of title and resets the offset, so
            // scrolling starts again from 0 the next time the row is highlighted.
            g.drawString(displayText, shift + 5, 1, 20);
            scrollOffset = 0;
        }
        g.setFont(FireCanvas.defaultFont);
        // Stalled tasks get a status text drawn left-aligned at the bottom: a speed text in state
        // 1, and a size text in any other state.
        if(fileItem.isStalled())
        {
            if(fileItem.getState() == 1)
            {
                StringBuffer buffer = new StringBuffer();
                ResourceStrings.ensureLoaded();
                buffer.append(ResourceStrings.getString(281)).append(fileItem.getSpeed()).append(" ");
                ResourceStrings.ensureLoaded();
                activity = buffer.append(ResourceStrings.getString(153)).toString();
                scrollable = true;
            } else
            {
                StringBuffer buffer = new StringBuffer();
                ResourceStrings.ensureLoaded();
                activity = buffer.append(ResourceStrings.getString(267)).append(ListItem.formatSize(fileItem.getFileSize())).append(" | ").toString();
                if(!titleScrolling)
                    scrollable = false;
            }
            g.drawString(activity, shift + 5, getHeight() - 7, 36);
        } else
        if(!titleScrolling || !isHighlighted())
            scrollable = true;
        int centerHeight = g.getFont().getHeight() + 7;
        // The bar starts after the status text when that text would end at or past x=100; with
        // shift 20 and a text width of 90, textLimit becomes 115, and otherwise it stays at 100.
        textLimit = shift + 5 + g.getFont().stringWidth(activity) >= 100 ? g.getFont().stringWidth(activity) + 5 + shift : textLimit;
        // A task that is not stalled, or a stalled one in state 4 or 6, gets a fixed right-aligned
        // label instead of the bar.
        if(!fileItem.isStalled())
        {
            ResourceStrings.ensureLoaded();
            g.drawString(ResourceStrings.getString(103), getWidth() - 10, getHeight() - 7, 40);
        } else
        if(fileItem.getState() == 4)
        {
            ResourceStrings.ensureLoaded();
            g.drawString(ResourceStrings.getString(139), getWidth() - 10, getHeight() - 7, 40);
        } else
        if(fileItem.getState() == 6)
        {
            ResourceStrings.ensureLoaded();
            g.drawString(ResourceStrings.getString(135), getWidth() - 10, getHeight() - 7, 40);
        } else
        {
            xStart = textLimit + 5;
            // The bar spans from xStart to 12 pixels short of the right edge; with a width of 240
            // and textLimit 100, xStart is 105 and barWidth is 128.
            int barWidth = getWidth() - textLimit - 7 - 5;
            g.setColor(14941183);
            g.fillRect(xStart, getHeight() - centerHeight, barWidth - 1, g.getFont().getHeight() - 3);
            g.setColor(0);
            g.drawRect(xStart, getHeight() - centerHeight, barWidth - 1, g.getFont().getHeight() - 3);
            int txtWidth = g.getFont().stringWidth(fileItem.getProgressText());
            int txtStart = xStart + (barWidth - txtWidth) / 2;
            int maxBarWidth = barWidth - 2;
            // Progress is treated as 0 to 100 of the inner width; a barWidth of 128 gives 126
            // inner pixels, so 50 fills 63.
            double scalePerPercent = (double)maxBarWidth / 100D;
            int barW = (int)(scalePerPercent * (double)fileItem.getProgress());
            Image progressImage = ImageCache.getInstance().loadImage("/progress.png");
            // Copies barW pixels of the progress image, centred vertically in the box (anchor 6 is
            // VCENTER|LEFT).
            g.drawRegion(progressImage, 0, 0, barW, 11, 0, xStart + 1, (getHeight() - centerHeight) + (g.getFont().getHeight() - 3) / 2, 6);
            g.drawString(fileItem.getProgressText(), txtStart, getHeight() - 7, 36);
        }
        g.setClip(0, clippedY, getWidth(), clippedH);
    }

    /**
     * Reports the scrollable flag as the last paint left it.
     */
    public final boolean isSelectable()
    {
        if(!scrollable)
            return false;
        else
            return true;
    }
}
