/*
 * List row that draws an optional image, wrapped text and an optional option label at its left
 * edge, with optional background, border and input-style selection box. layout() wraps the text to
 * the width left beside the image and sets the row height; paint() then places image and text
 * inside that height using the alignment codes. When options are set, the select key builds a
 * popup ListBox below the row and pushes it as a canvas layer, and its commands go to a
 * CategoryPickListener; presentText() shows a chosen option. Without options, a visible selection
 * box opens an InputBox, and otherwise the key fires the row's command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextPanel extends ListItem2 {

    // Horizontal alignment: 0 centre, 1 right, 2 left.
    // Vertical alignment: 0 centre, 3 top, 4 bottom.
    private int imageHAlign = 1;
    private int imageVAlign = 0;
    /**
     * Set by layout() once the image leaves no positive width for text; it is never cleared, so
     * text then always wraps to the full width.
     */
    private boolean imageOverflow = false;

    private int textHAlign = 2;
    private int textVAlign = 0;

    private int contentAlign = -1; // 0=center,1=right,2=left,-1=noAlign

    private int textColor = 0x000000;
    private Integer fallbackColour = null;
    private boolean bordered = false;

    /**
     * Set by showSelection(). When true the row draws a white framed box, counts as having a
     * command and grows 4 pixels in layout().
     */
    private boolean selectionVisible = false;

    /**
     * Null means paint() draws no background at all.
     */
    private Integer backgroundColor = null;

    private int passwordMask = 0; // 0 for no password mask,0x10000 for mask

    /**
     * Starts at 160 and grows in setText() to the text's character count when that is larger;
     * setTextWidth() can also set it directly.
     */
    private int textWidth = 160;

    private Image image;
    private final TextWrapper textBox = new TextWrapper();
    /**
     * Created by setOptionText(). When present it takes a strip at the left of the row, and image
     * and text are shifted right by its width.
     */
    private TextWrapper optionBox = null;

    private int optionVAlign = 0;

    private Integer shadowColour = null;

    private boolean popupEnabled = false;
    /**
     * Built on the first select key and rebuilt whenever the canvas orientation differs from
     * lastDisplayState.
     */
    private ScrollableList popupMenu;
    /**
     * Added to the row height to give the popup's top position.
     */
    private int popupOffsetY = 0;
    private String[] options;
    /**
     * Set on the popup ListBox and exposed through the static getOkCommand().
     */
    private final Command okCommand = new Command("OK", Command.OK, 1);

    /**
     * Orientation the popup was last built for; -1 until the first build.
     */
    private int lastDisplayState = -1;

    /**
     * Index into options of the shown choice, set by setOptions() and setSelectedIndex().
     */
    private int selectedIndex = 0;

    /**
     * Mirrors selectionVisible; when true paint() skips content alignment, leaving contentX at 0.
     */
    private boolean fixedWidth = false;

    /**
     * Only read in paint() when backgroundColor is non-null.
     */
    private boolean useBackgroundImage = false;

    /**
     * Caps both the wrapping in layout() and the lines drawn in paint().
     */
    private int maxLines = 999;

    public ImageTextPanel() {
    }

    /**
     * An image-only row puts its image at the left.
     */
    public ImageTextPanel(Image image) {
        this.image = image;
        imageHAlign = 2;
    }

    public ImageTextPanel(String text) {
        setText(text);
        textHAlign = 2;
    }

    /**
     * Text is right-aligned within the content and the image left-aligned, so the text follows the
     * image.
     */
    public ImageTextPanel(Image image, String menuText) {
        setText(menuText);
        this.image = image;
        textHAlign = 1;
        imageHAlign = 2;
    }

    /**
     * Turns the row into a dropdown: it enables the popup and the selection box, then shows
     * options[selected] through presentText(), which also fires the row's command. selected must
     * be a valid index whenever options is non-empty.
     */
    public final void setOptions(String[] options, int selected) {
        this.options = options;
        popupEnabled = true;
        showSelection(true);
        selectedIndex = selected;
        if (options != null && options.length > 0) {
            presentText(options[selected]);
        }
    }

    public final void enableBackgroundImage(boolean useBackgroundImage) {
        this.useBackgroundImage = true;
    }

    public final void limitLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * getLayoutWidth() is used as the row width and getLayoutHeight() as the row height; every vertical
     * position below is measured from that height.
     */
    public final void paint(Graphics g) {
        int imageWidth = 0;
        int width = getLayoutWidth();
        int height = getLayoutHeight();
        int contentX = 0;
        // With backgroundColor set, the whole row is covered either by a generated ListBox
        // background image or by a flat fill.
        if (backgroundColor != null) {
            if (useBackgroundImage) {
                g.drawRegion(
                        ListBox.createBackground(width, height), 0, 0, width, height,
                        0,
                        0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(backgroundColor.intValue());
                g.fillRect(0, 0, width, height);
            }
        }
        if (image != null) {
            imageWidth = image.getWidth();
        }
        // Image plus text plus 6 pixels of padding; for example a 20-pixel image and 100-pixel
        // text give 126.
        int contentWidth = imageWidth + textBox.getWidth() + 6;
        int optionWidth = 0;
        if (optionBox != null) {
            optionWidth = optionBox.getWidth();
        }
        // Row width less the option label strip on the left.
        int actualWidth = width - optionWidth;
        // Alignment applies only when set, when the content is narrower than the space and when no
        // selection box is shown. With width 176, no label, content 126 and code 0, contentX =
        // (176 - 126) / 2 = 25.
        if (contentAlign != -1 && contentWidth < actualWidth && !fixedWidth) {
            if (contentAlign == 2) {
                contentX = 0;
            }
            if (contentAlign == 0) {
                contentX = (actualWidth - contentWidth) / 2;
            }
            if (contentAlign == 1) {
                contentX = actualWidth - contentWidth;
            }
        }
        // Image positions are measured within contentWidth, not the full row.
        if (image != null) {
            int imageXOffset = imageWidth / 2;
            int imageYOffset = image.getHeight() / 2;
            int imageX = 0;
            int imageY = 0;
            if (imageHAlign == 0) {
                imageX = contentWidth / 2 - imageXOffset;
            } else if (imageHAlign == 2) {
                imageX = 0;
            } else if (imageHAlign == 1) {
                // Places the image's right edge at contentWidth; an odd width lands one pixel
                // further left because each half is rounded down.
                imageX = contentWidth - imageXOffset - imageXOffset;
            }
            if (imageVAlign == 0) {
                // Centred vertically: height 30 and a 20-pixel image give imageY = 15 - 10 = 5.
                imageY = height / 2 - imageYOffset;
            } else if (imageVAlign == 3) {
                imageY = 0;
            } else if (imageVAlign == 4) {
                imageY = height - imageYOffset - imageYOffset;
            }
            if (isSelectedState() && hasCommand()) {
                // Every x is shifted by optionWidth so the option label keeps its left strip.
                g.drawImage(image, optionWidth + contentX + imageX,
                        imageY, Graphics.TOP
                                | Graphics.LEFT);
            } else {
                g.drawImage(image, optionWidth + contentX + imageX, imageY,
                        Graphics.TOP
                                | Graphics.LEFT);
            }
        }
        // The 3 extra pixels match the 3-pixel inset each line is drawn with.
        int textXoffset = textBox.getWidth() / 2 + 3;
        int textYOffset = textBox.getHeight() / 2;
        int textX = 0;
        int textY = 0;
        if (textHAlign == 0) {
            textX = contentWidth / 2 - textXoffset;
        } else if (textHAlign == 2) {
            textX = 0;
        } else if (textHAlign == 1) {
            // Right alignment puts the text just past the image: a 20-pixel image and 100-pixel
            // text give contentWidth 126, textXoffset 53 and textX = 126 - 106 = 20.
            textX = contentWidth - textXoffset - textXoffset;
        }
        if (textVAlign == 0) {
            textY = height / 2 - textYOffset;
        } else if (textVAlign == 3) {
            textY = 0;
        } else if (textVAlign == 4) {
            textY = height - textYOffset - textYOffset;
        }

        g.setFont(textBox.getFont());
        String[] text = textBox.getLines();
        int pitch = textBox.getFontHeight();
        Integer bgColor = null;
        int textColor;
        // A selected row with a command is highlighted: each line gets an overlay-coloured box and
        // accent-coloured text.
        if (isSelectedState() && hasCommand()) {
            bgColor = FireCanvas.overlayColor;
            textColor = FireCanvas.accentColor;
        } else {
            textColor = this.textColor;
        }
        // The white box is filled before the text so the text draws over it. Its top is centred:
        // height 30 and text height 20 give (30 - 20 - 2) / 2 = 4, clamped to 0 when the text is
        // taller.
        if (selectionVisible) {
            int bgYOffset = 0;
            g.setColor(0xffffff);
            bgYOffset = (height - textBox.getHeight() - 2) / 2;
            if (bgYOffset < 0) {
                bgYOffset = 0;
            }
            g.fillRect(optionWidth + contentX + textX + 1, bgYOffset + 1,
                    actualWidth - 3, textBox.getHeight());
        }
        for (int i = 0; i < text.length; i++) {
            // Lines beyond maxLines are dropped even if the wrapper produced more.
            if (i >= maxLines) {
                break;
            }
            String line = text[i];
            // With the 0x10000 mask each character becomes "*", so a 5-character line draws as
            // five asterisks and the line count is unchanged.
            if (passwordMask == 0x10000) {
                String newLine = "";
                int lineLength = line.length();
                for (int j = 0; j < lineLength; j++) {
                    newLine += "*";
                }
                line = newLine;
            }
            // The highlight box is as wide as the drawn line, measured after masking, and one
            // pixel shorter than the pitch.
            if (bgColor != null) {
                g.setColor(bgColor.intValue());
                g.fillRect(optionWidth + contentX + textX + 2,
                        textY + 1 + i * pitch,
                        textBox.getStringWidth(line), pitch - 1);
            }
            g.setColor(textColor);
            g.drawString(line, optionWidth + contentX + textX + 3,
                    textY + i * pitch +
                            1,
                    Graphics.TOP
                            | Graphics.LEFT);
        }
        // The frame is drawn after the text: an outer rectangle only when selected, then the inner
        // black frame, then the dropdown arrow near the box's right end when options are set.
        if (selectionVisible) {
            int boxWidth = actualWidth - 2;
            int bgYOffset = 0;
            bgYOffset = (height - textBox.getHeight() - 2) / 2;
            if (bgYOffset < 0) {
                bgYOffset = 0;
            }
            if (isSelectedState()) {
                // The outer frame is black when highlighted; otherwise it keeps the colour last
                // set while drawing the text.
                if (bgColor != null) {
                    g.setColor(0x000000);
                }
                g.drawRect(optionWidth + contentX + textX - 1, bgYOffset - 1,
                        boxWidth + 2, textBox.getHeight() + 4);
            }
            g.setColor(0);
            g.drawRect(optionWidth + contentX + textX + 1,
                    bgYOffset + 1,
                    boxWidth - 2, textBox.getHeight());
            if (popupEnabled) {
                g.drawImage(ImageCache.getInstance().loadImage("/arrow.png"),
                        optionWidth + contentX + textX + 1 +
                                boxWidth - 12,
                        bgYOffset + 7,
                        Graphics.TOP
                                | Graphics.LEFT);
            }
        }
        // The option label is drawn at x = 3 in the left strip with its own vertical alignment and
        // the normal text colour, even when the row is highlighted.
        if (optionBox != null) {
            int optionYOffset = 0;
            optionYOffset = optionBox.getHeight() / 2;

            if (optionVAlign == 0) {
                textY = height / 2 - optionYOffset;
            } else if (optionVAlign == 3) {
                textY = 0;
            } else if (optionVAlign == 4) {
                textY = height - optionYOffset - optionYOffset;
            }
            g.setFont(optionBox.getFont());
            String[] optionText = optionBox.getLines();
            int optionPitch = optionBox.getFontHeight();
            int optionTextColor = this.textColor;
            int optionLength = optionText.length;
            for (int i = 0; i < optionLength; i++) {
                String line = optionText[i];
                g.setColor(optionTextColor);
                g.drawString(line, 3, textY + 2 +
                        i *
                                optionPitch,
                        Graphics.TOP
                                | Graphics.LEFT);
            }
        }
        // The border covers actualWidth, the row width less the option label's width.
        if (bordered) {
            g.setColor(FireCanvas.paddingX);
            g.drawRect(0, 0, actualWidth - 1, height - 1);
        }
    }

    public final void setPopupOffset(int popupOffsetY) {
        this.popupOffsetY = popupOffsetY;
    }

    /**
     * Shows a chosen option: sets the text, notifies the owner, puts the canvas back into
     * full-screen mode, runs onHide() and fires the row's command.
     */
    final void presentText(String text) {
        setText(text);
        notifyOwnerChanged();
        FireCanvas.getInstance(null).setFullScreenMode(true);
        onHide();
        fireCommand();
    }

    public final boolean handlePointer(int x, int y) {
        // a pointer press acts like key 8, the select key
        return handleKey(8);
    }

    /**
     * Key 8 selects, keys 1 and 6 toggle the selected state, and other keys go to data when
     * present. Opening a popup or an input box returns false.
     */
    final boolean handleKey(int keyCode) {
        if (keyCode == 8) {
            if (popupEnabled) {
                FireCanvas c = FireCanvas.getInstance(null);
                // rebuild the popup when missing or when the orientation changed
                if (popupMenu == null ||
                        lastDisplayState != FireCanvas.getInstance(null)
                                .getOrientation()) {
                    lastDisplayState =
                            FireCanvas.getInstance(null)
                                    .getOrientation();
                    ListBox listBox = new ListBox();
                    listBox.resetMultiSelect(false);
                    listBox.setCommand(okCommand);
                    int width = getLayoutWidth();
                    int optionWidth = 0;
                    if (optionBox != null) {
                        optionWidth = optionBox.getWidth();
                    }
                    int actualWidth = width - optionWidth;
                    // Picks made in the popup go to a CategoryPickListener bound to this panel.
                    listBox.setCommandListenerFor(new CategoryPickListener(this));
                    listBox.setWrap(true, true);
                    // Each option becomes a row whose value is its index as a string, for example
                    // "2" for options[2]; the last argument is true only for the first row.
                    for (int i = 0; i < options.length; i++) {
                        MediaListItem item = new MediaListItem(options[i],
                                null, null, "" + i, i == 0);
                        listBox.addItem(item);
                    }
                    popupMenu = new ScrollableList();
                    popupMenu.addItem(listBox);
                    getLayoutHeight();
                    int contentX = 0;
                    int imageWidth = 0;
                    if (image != null) {
                        imageWidth = image.getWidth();
                    }
                    int contentWidth =
                            imageWidth + textBox.getWidth() + 6;
                    int actualContentWidth = actualWidth - optionWidth;
                    if (contentAlign != -1 &&
                            contentWidth < actualContentWidth) {
                        if (contentAlign == 2) {
                            contentX = 0;
                        }
                        if (contentAlign == 0) {
                            contentX = (actualContentWidth - contentWidth) / 2;
                        }
                        if (contentAlign == 1) {
                            contentX = actualContentWidth - contentWidth;
                        }
                    }
                    popupMenu.setSelection(optionWidth + contentX);
                    popupMenu.layout();
                    int selectionWidth = getLayoutWidth() - optionWidth;

                    popupMenu.setLayoutWidth(selectionWidth - 3);
                    // The popup opens below the row; if its bottom would come within 15 pixels of
                    // the canvas bottom it is moved up. With canvas 320, offset 250, row 30 and
                    // popup 80: 360 > 305, so top = 320 - 80 - 15 = 225.
                    int top = popupOffsetY +
                            getLayoutHeight();
                    if (popupOffsetY + getLayoutHeight() + popupMenu.getLayoutHeight() >
                            FireCanvas.getInstance(null).getHeight() - 15) {
                        top = FireCanvas.getInstance(null).getHeight() -
                                popupMenu.getLayoutHeight() - 15;
                    }
                    popupMenu.setScrollY(top);
                }
                // Every select key pushes the popup again, reusing the built list unless the
                // orientation changed.
                c.pushLayerWithMode(popupMenu, 4);
                return false;
            } else if (selectionVisible) {
                // With a selection box but no options, select opens an InputBox for this row.
                onShow(new InputBox(this));
                return false;
            } else {
                return fireCommand();
            }
        }
        if (keyCode == 1 || keyCode == 6) {
            // Keys 1 and 6 toggle selection and report the new state.
            setSelected(!isSelectedState());
            return isSelectedState();
        }
        if (data != null) {
            return data.handleKey(keyCode);
        } else {
            return false;
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void resetImageAlign(int vertical) {
        imageHAlign = 2;
    }

    public final void resetImageVAlign(int vertical) {
        imageVAlign = 0;
    }

    /**
     * textWidth only grows here: 200 characters raise it from 160 to 200, while shorter or null
     * text leaves it unchanged.
     */
    public final void setText(String menuText) {
        if (menuText != null && textWidth < menuText.length()) {
            textWidth = menuText.length();
        }
        textBox.setText(menuText);
    }

    public final String getText() {
        return textBox.getText();
    }

    public final void setFont(Font f) {
        textBox.setFont(f);
    }

    public final void setTextHAlign(int textHAlign) {
        this.textHAlign = textHAlign;
    }

    public final void resetTextVAlign(int vertical) {
        textVAlign = 0;
    }

    /**
     * Wraps the text to the space left after the margin, option label and image, then sets the row
     * height from whichever is tallest: the text, the image or the option label. The height never
     * drops below the minimum set by getMinHeight().
     */
    public final void layout() {
        int wrapWidth = 0;
        int width;
        int imageW = 0;
        int imageH = 0;
        int sps = 5;
        width = getLayoutWidth() - sps;
        if (optionBox != null) {
            width -= optionBox.getWidth();
        }
        if (image != null) {
            imageW = image.getWidth();
            imageH = image.getHeight();
            imageW = image.getWidth();
            if (!imageOverflow) {
                if (imageHAlign == 0) {
                    // A centred image leaves the text half the width less half the image: width
                    // 171 and a 40-pixel image give 85 - 20 = 65.
                    wrapWidth = width / 2 - imageW / 2;
                } else {
                    wrapWidth = width - imageW;
                }
                // A non-positive wrap width marks the overflow, and the text wraps to the full
                // width instead.
                if (wrapWidth <= 0) {
                    imageOverflow = true;
                }
            }
            if (imageOverflow) {
                wrapWidth = width;
            }
        } else {
            wrapWidth = width;
        }
        textBox.layout(wrapWidth, maxLines);
        int paddingY = 0;
        // From here width holds the row height: text height plus 2, raised to the image height or
        // the option label height if either is taller.
        width = textBox.getHeight() + 2 + paddingY;
        width = width > imageH ? width : imageH;
        if (optionBox != null && width < optionBox.getHeight()) {
            width = optionBox.getHeight();
        }
        // The selection frame needs 4 extra pixels.
        if (selectionVisible) {
            width += 4;
        }
        setLayoutHeight(width);
        if (getMinHeight() > getLayoutHeight()) {
            setLayoutHeight(getMinHeight());
        }
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final void setContentAlign(int contentAlign) {
        this.contentAlign = contentAlign;
    }

    public final void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public final void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Also turns off content alignment while shown, and sets the minimum height to one font line
     * plus 2 whether showing or hiding.
     */
    public final void showSelection(boolean show) {
        selectionVisible = show;
        fixedWidth = show;
        setMinHeight(textBox.getFont().getHeight() + 2);
    }

    public final int getPasswordMask() {
        return passwordMask;
    }

    public final void setPasswordMask(int passwordMask) {
        this.passwordMask = passwordMask;
    }

    public final int getTextWidth() {
        return textWidth;
    }

    /**
     * A visible selection box makes the row count as having a command, which also enables the
     * highlight in paint().
     */
    final boolean hasCommand() {
        if (selectionVisible) {
            return true;
        }
        return super.hasCommand();
    }

    public final void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    /**
     * alignment is unboxed, so null would throw NullPointerException; the label's vertical
     * alignment becomes top (3).
     */
    public final void setOptionText(String text, Font font,
                                    Integer alignment,
                                    int width) {
        optionBox = new TextWrapper();
        optionBox.setText(text);
        if (font != null) {
            optionBox.setFont(font);
        }
        optionBox.setWidthWrapped(alignment.intValue(), true);
        optionVAlign = 3;
    }

    static Command getOkCommand(ImageTextPanel panel) {
        return panel.okCommand;
    }

    /**
     * Returns the stored value so a caller can assign and use it in one expression.
     */
    static int setSelectedIndex(ImageTextPanel panel, int selectedIndex) {
        panel.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    static TextWrapper getTextBox(ImageTextPanel panel) {
        return panel.textBox;
    }

}
