/*
 * Draws a loading screen: a white background, an optional title above the centre, and a "Loading"
 * label whose dots cycle from none to three. The dot count grows on each paint, so the animation
 * moves only when the canvas is repainted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas {

    private int dotCount;
    private final Font labelFont;
    private final Font textFont;
    private Image logo;
    private String title;

    public LoadingCanvas()
    {
        dotCount = 0;
        labelFont = Font.getFont(0, 2, 8);
        textFont = Font.getFont(0, 1, 0);
        logo = null;
    }

    public final void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        String loadingText = "Loading";
        int labelHalfWidth = labelFont.stringWidth(loadingText) / 2;
        int titleHalfWidth = 0;
        if(title != null)
            titleHalfWidth = textFont.stringWidth(title) / 2;
        else
        if(logo != null)
            logo.getWidth();
        int yOffset = textFont.getHeight();
        int sh = textFont.getHeight();
        if(yOffset < 0)
            yOffset = 0;
        // dotCount % 4 gives zero to three dots; the sixth paint (dotCount 5) draws "Loading.".
        for(int i = 0; i < dotCount % 4; i++)
            loadingText = (new StringBuffer()).append(loadingText).append(".").toString();

        dotCount++;
        if(title != null)
        {
            g.setFont(textFont);
            // The title's top sits about one text-font height above the label, which starts at the
            // vertical centre.
            g.drawString(title, width / 2 - titleHalfWidth, height / 2 - yOffset / 2 - sh / 2, 20);
        }
        g.setFont(labelFont);
        g.drawString(loadingText, width / 2 - labelHalfWidth, height / 2, 20);
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setTitle(String _title)
    {
        title = _title;
    }
}
