package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Holds a text and its word-wrapped lines for one font.
 */
final class TextWrapper {
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String text = "";
    private String[] lines = new String[0];
    private int width;

    TextWrapper() {
    }

    public final void setText(String text) {
        this.text = text;
        lines = new String[0];
    }

    public final String getText() {
        return text;
    }

    public final void setFont(Font font) {
        this.font = font;
        lines = new String[0];
    }

    public final Font getFont() {
        return font;
    }

    /**
     * Wraps the text into at most maxLines lines narrower than maxWidth. The width becomes the
     * widest line plus two 'W' widths, or 0 when not even one 'W' fits.
     */
    public final void layout(int maxWidth, int maxLines) {
        width = wrap(maxWidth, maxLines);
    }

    /**
     * Wraps like layout, without a line limit; when forced, the width stays the given one.
     */
    public final void setWidthWrapped(int width, boolean forced) {
        int wrapped = wrap(width, Integer.MAX_VALUE);
        this.width = forced ? width : wrapped;
    }

    private int wrap(int maxWidth, int maxLines) {
        Vector result = new Vector();
        int charWidth = font.charWidth('W');
        if (maxWidth < charWidth) {
            lines = new String[0];
            return 0;
        }
        String s = text == null ? "" : text.replace('\n', ' ').replace('\t', ' ');
        String line = "";
        int pos = 0;
        while (pos < s.length() && result.size() < maxLines) {
            if (s.charAt(pos) == ' ') {
                pos++;
                continue;
            }
            int end = s.indexOf(' ', pos);
            if (end == -1) {
                end = s.length();
            }
            String word = s.substring(pos, end);
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(candidate) < maxWidth) {
                line = candidate;
                pos = end;
            } else if (line.length() > 0) {
                result.addElement(line);
                line = "";
            } else {
                // A word wider than the line is broken by character; at least one character is
                // taken so the loop always advances.
                int cut = 1;
                while (cut < word.length() && font.stringWidth(word.substring(0, cut + 1)) < maxWidth) {
                    cut++;
                }
                result.addElement(word.substring(0, cut));
                pos += cut;
            }
        }
        if (line.length() > 0 && result.size() < maxLines) {
            result.addElement(line);
        }
        // filled before it is published: the paint thread and the screens' workers lay out alike
        String[] wrapped = new String[result.size()];
        result.copyInto(wrapped);
        lines = wrapped;
        int widest = 0;
        for (int i = 0; i < wrapped.length; i++) {
            if (font.stringWidth(wrapped[i]) > widest) {
                widest = font.stringWidth(wrapped[i]);
            }
        }
        return widest + 2 * charWidth;
    }

    public final String[] getLines() {
        return lines;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return lines.length == 0 ? font.getHeight() : font.getHeight() * lines.length;
    }

    public final int getFontHeight() {
        return font.getHeight();
    }

    public final int getStringWidth(String s) {
        return font.stringWidth(s);
    }
}
