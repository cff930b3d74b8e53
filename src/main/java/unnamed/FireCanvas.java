/*
 * Draws a themed, optionally rotated full-screen UI in which one canvas shows a current panel with
 * a stack of list layers over it, and routes key and pointer input to the topmost of them. Theme
 * colours, bar heights and soft-key codes are read into static fields from a theme image and the
 * platform name. Every frame is composed in an off-screen buffer that drawFrame copies to the
 * screen, rotated for the stored orientation. A self-requeuing run loop on the display's serial
 * queue advances slide transitions, notices focused widgets that need animating and requests
 * repaints. paint then chooses between a transition step, a top-only repaint and a full redraw of
 * panel plus layers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panels and layers see a logical width and height, which are swapped when orientation is
 * non-zero; only drawFrame and pointerReleased work in physical screen coordinates.
 */
public final class FireCanvas extends Canvas implements Runnable
{
    /**
     * Number of ticks a transition is split into. It is zero until getInstance sets it to 3, which
     * happens before the only constructor call, so paint never divides by zero on a live instance.
     */
    private static int transitionSteps;
    /**
     * Its height plus 2 pixels sets bottomBarHeight and is the lower limit for topBarHeight.
     */
    public static final Font boldFont;
    public static Font plainFont;
    public static final Font defaultFont;
    public static Font underlinedFont;
    private static FireCanvas instance;
    /**
     * Lets showNotify start the run loop only once.
     */
    private boolean firstShow;
    private static int leftSoftKey;
    private static int rightSoftKey;
    /**
     * Each row holds a substring searched for in the platform name, then the left and right
     * soft-key codes for it; the first matching row wins, so order matters.
     */
    private static final Object[][] platformKeyTable;
    public static int accentColor;
    /**
     * Null when the theme pixel is not fully opaque, so callers can tell "no overlay" apart from a
     * colour.
     */
    public static Integer overlayColor;
    public static int bottomColor;
    public static int fillColor;
    public static int paddingX;
    public static int spacing;
    public static int lineSpacing;
    public static int pixelShift;
    public static int highlightColor;
    private static int textColor;
    private static Image gradientImage;
    private static Image fireBackground;
    public static Image logoImage;
    private static Image flameStrip;
    public static Image shadowTop;
    public static Image shadowBottom;
    private static int barWidth;
    public static int gap;
    /**
     * Holds 0, 1 or 2, because setLogoMode drops any other value; createBackground draws the logo
     * only for 0.
     */
    private static int logoMode;
    private static int topBarHeight;
    private static int bottomBarHeight;
    /**
     * Built on the first paint that finds it null; no method in this class clears it again.
     */
    private Image backgroundImage;
    private Font font;
    private Display display;
    private ListScreen currentPanel;
    /**
     * Stack of ScrollableList layers over currentPanel. The last element is the top, and only it
     * receives input and partial repaints.
     */
    private final Vector layers;
    /**
     * Off-screen frame at the logical size, recreated whenever that size changes. It keeps its
     * pixels between frames, so partial repaints and transition steps draw over the previous
     * frame.
     */
    private Image bufferImage;
    /**
     * Set by popLayer, by the end of a transition and by setTouchLocked; makes the next paint draw
     * the panel and every layer.
     */
    private boolean needsFullRedraw;
    /**
     * Set by run while the top layer or panel is selectable and focused; paint clears it after
     * redrawing only that widget.
     */
    private boolean animating;
    /**
     * Set when a layer or panel reports that it handled input; makes paint redraw just the top
     * widget.
     */
    private boolean inputDirty;
    private boolean running;
    /**
     * Snapshot of the incoming panel or layer. While it is non-null a transition is running, and
     * both keys and taps are ignored.
     */
    private Image transitionImage;
    /**
     * Types 1 and 2 slide in horizontally, 3 and 4 vertically; the cases in paint show the exact
     * geometry.
     */
    private int transitionType;
    /**
     * Runs from 0 up to transitionSteps and is advanced once per run tick.
     */
    private int transitionStep;
    /**
     * Top-left corner at which the incoming snapshot ends up when fully shown.
     */
    private int transitionX;
    private int transitionY;
    /**
     * While set and restricted is false, keys other than action 9 and taps above the bottom bar
     * are dropped.
     */
    private boolean touchLocked;
    /**
     * When set and nothing is marked dirty, paint draws nothing at all. It starts true, and only
     * setTouchLocked clears it.
     */
    private boolean suspended;
    private Integer colourCache;
    /**
     * 0 draws the buffer unchanged; 1 and 2 swap the logical width and height, rotate the buffer,
     * and remap keys and pointer coordinates.
     */
    private int orientation;
    /**
     * Starts true. While true, the touch-lock gates are off and setTouchLocked cannot clear
     * suspended; allowTouch clears it.
     */
    private boolean restricted;

    /**
     * Font.getFont(0, style, 8) asks for the system face at medium size, and styles 1, 0 and 4 are
     * bold, plain and underlined. -6 and -7 remain the soft-key codes when no platform row
     * matches.
     */
    static
    {
        FireCanvas.transitionSteps = 0;
        boldFont = Font.getFont(0, 1, 8);
        FireCanvas.plainFont = Font.getFont(0, 0, 8);
        defaultFont = Font.getFont(0, 0, 8);
        FireCanvas.underlinedFont = Font.getFont(0, 4, 8);
        FireCanvas.instance = null;
        FireCanvas.leftSoftKey = -6;
        FireCanvas.rightSoftKey = -7;
        platformKeyTable = new Object[][] { { "Nokia", new Integer(-6), new Integer(-7) }, { "ricsson", new Integer(-6), new Integer(-7) }, { "iemens", new Integer(-1), new Integer(-4) }, { "otorola", new Integer(-21), new Integer(-22) }, { "harp", new Integer(-21), new Integer(-22) }, { "j2me", new Integer(-6), new Integer(-7) } };
        FireCanvas.pixelShift = 0;
        FireCanvas.barWidth = 50;
        FireCanvas.gap = 10;
        FireCanvas.logoMode = 1;
    }

    /**
     * Creates the singleton on the first call with a non-null display, reading the saved
     * orientation from RmsStore, with a missing value meaning 0. Later calls return that instance
     * whatever display they pass. A null display before creation returns null, and a stored value
     * that is not a decimal integer makes parseInt throw.
     */
    public static FireCanvas getInstance(final Display display) {
        if (display != null && FireCanvas.instance == null) {
            FireCanvas.transitionSteps = 3;
            String s = RmsStore.getInstance().loadOrientation();
            if (s == null) {
                s = "0";
            }
            FireCanvas.instance = new FireCanvas(display, Integer.parseInt(s));
        }
        return FireCanvas.instance;
    }

    /**
     * Derives the theme from one image: its top-left 50 by 15 pixels become the logo, and single
     * pixel rows below the logo hold colours and numbers. Pixels 15 to 18 of row 16 are used as
     * raw integers for paddings and shift, so they keep their alpha byte. It also picks soft-key
     * codes and bar heights, and must run before createBackground, which reads logoImage.
     */
    private static void loadResources() {
        FireCanvas.gradientImage = null;
        FireCanvas.fireBackground = null;
        FireCanvas.logoImage = null;
        FireCanvas.flameStrip = null;
        final Image image = ImageCache2.getImage("firetheme");
        // Anchor 20 is TOP|LEFT, so only the theme image's top-left 50 by 15 area lands in the
        // logo.
        final Graphics graphics = (FireCanvas.logoImage = Image.createImage(50, 15)).getGraphics();
        graphics.drawImage(image, 0, 0, 20);
        final int[] flameRow = new int[17];
        // 17 pixels of row 16, starting at column 33, become the one-pixel-high strip that colours
        // the bars row by row.
        image.getRGB(flameRow, 0, 17, 33, 16, 17, 1);
        FireCanvas.flameStrip = Image.createRGBImage(flameRow, 17, 1, false);
        final int[] themeRow = new int[50];
        image.getRGB(themeRow, 0, 50, 0, 16, 50, 1);
        // A white pixel 12 turns the gradient on; only the RGB bits are compared, so its alpha
        // does not matter.
        if ((themeRow[12] & 0xFFFFFF) == 0xFFFFFF) {
            final int[] gradientRow = new int[100];
            // The 100-entry gradient is row 15 followed by row 13, read top to bottom in
            // createBackground. The array is then reused for rows 14 and 17, and only its first 50
            // entries go into each shadow.
            image.getRGB(gradientRow, 0, 50, 0, 15, 50, 1);
            image.getRGB(gradientRow, 50, 50, 0, 13, 50, 1);
            FireCanvas.gradientImage = Image.createRGBImage(gradientRow, 100, 1, true);
            image.getRGB(gradientRow, 0, 50, 0, 14, 50, 1);
            FireCanvas.shadowTop = Image.createRGBImage(gradientRow, 50, 1, true);
            image.getRGB(gradientRow, 0, 50, 0, 17, 50, 1);
            FireCanvas.shadowBottom = Image.createRGBImage(gradientRow, 50, 1, true);
        }
        else {
            Logger.log("Grad background is not displayed.");
            FireCanvas.gradientImage = null;
        }
        FireCanvas.fillColor = themeRow[0];
        FireCanvas.bottomColor = themeRow[1];
        FireCanvas.highlightColor = themeRow[2];
        FireCanvas.accentColor = themeRow[4];
        if ((themeRow[5] & 0xFF000000) != 0xFF000000) {
            FireCanvas.overlayColor = null;
        }
        else {
            FireCanvas.overlayColor = new Integer(themeRow[5]);
        }
        FireCanvas.textColor = themeRow[8];
        FireCanvas.paddingX = themeRow[15];
        FireCanvas.spacing = themeRow[16];
        FireCanvas.lineSpacing = themeRow[17];
        FireCanvas.pixelShift = themeRow[18];
        // A white pixel 11 enables the centred background picture.
        if ((themeRow[11] & 0xFFFFFF) == 0xFFFFFF) {
            FireCanvas.fireBackground = ImageCache2.getImage("firebg");
        }
        else {
            FireCanvas.fireBackground = null;
        }
        final String property = System.getProperty("microedition.platform");
        // soft key codes are taken from the first vendor fragment found in the platform name
        int i = 0;
        while (i < FireCanvas.platformKeyTable.length) {
            if (property.indexOf((String)FireCanvas.platformKeyTable[i][0]) == -1) {
                ++i;
                continue;
            }
            if (i == 1 && (property.indexOf("P900") != -1 || property.indexOf("P908") != -1)) {
                // P900 and P908 use the two soft key codes the other way round
                FireCanvas.leftSoftKey = (int)FireCanvas.platformKeyTable[i][2];
                FireCanvas.rightSoftKey = (int)FireCanvas.platformKeyTable[i][1];
            }
            else {
                FireCanvas.leftSoftKey = (int)FireCanvas.platformKeyTable[i][1];
                FireCanvas.rightSoftKey = (int)FireCanvas.platformKeyTable[i][2];
            }
            break;
        }
        // The bottom bar fits one line of bold text plus 2 pixels, and the top bar must also fit
        // the logo. With a 15-pixel logo and a 14-pixel font, bottom is 16 and top is 17.
        FireCanvas.bottomBarHeight = FireCanvas.boldFont.getHeight() + 2;
        if (FireCanvas.logoImage.getHeight() + 2 > FireCanvas.bottomBarHeight) {
            FireCanvas.topBarHeight = FireCanvas.logoImage.getHeight() + 2;
            return;
        }
        FireCanvas.topBarHeight = FireCanvas.bottomBarHeight;
    }

    /**
     * paint passes getWidth() and getHeight().
     */
    private static Image createBackground(int width, final int height) {
        Logger.log("Creating new background image with size: " + width + "x" + height);
        final int fillColor = FireCanvas.fillColor;
        final Image gradientImage = FireCanvas.gradientImage;
        final Image image = FireCanvas.fireBackground;
        // Bar heights are recomputed with the same rule as loadResources, so they match the image
        // drawn here.
        FireCanvas.bottomBarHeight = FireCanvas.boldFont.getHeight() + 2;
        if (FireCanvas.logoImage.getHeight() + 2 > FireCanvas.bottomBarHeight) {
            FireCanvas.topBarHeight = FireCanvas.logoImage.getHeight() + 2;
        }
        else {
            FireCanvas.topBarHeight = FireCanvas.bottomBarHeight;
        }
        final Image background = Image.createImage(width, height);
        final Graphics graphics = background.getGraphics();
        // Without a gradient the whole image is one flat colour; the bars are painted over it only
        // when flameStrip exists.
        if (gradientImage == null) {
            graphics.setColor(fillColor);
            graphics.fillRect(0, 0, width, height);
        }
        else {
            // This is 100 for the 100 by 1 gradient built in loadResources.
            final int gradientLength = gradientImage.getWidth() * gradientImage.getHeight();
            final int[] gradientPixels = new int[gradientLength];
            gradientImage.getRGB(gradientPixels, 0, gradientImage.getWidth(), 0, 0, gradientImage.getWidth(), gradientImage.getHeight());
            final int gradientHeight = height - (FireCanvas.topBarHeight << 1);
            final int[] scaledGradient = new int[gradientHeight];
            // stretch the gradient over the area between the two bars
            for (int i = 0; i < gradientHeight; ++i) {
                // Nearest-sample stretch. With 100 entries and 284 rows (height 320, bars 18), row
                // 142 takes entry 142*100/284 = 50, the first pixel taken from row 13 of the
                // theme.
                scaledGradient[i] = gradientPixels[i * gradientLength / gradientHeight];
            }
            for (int j = 0; j < gradientHeight; ++j) {
                graphics.setColor(scaledGradient[j]);
                graphics.drawLine(0, j + FireCanvas.topBarHeight, width, j + FireCanvas.topBarHeight);
            }
        }
        if (FireCanvas.flameStrip != null) {
            final int flameLength = FireCanvas.flameStrip.getWidth() * FireCanvas.flameStrip.getHeight();
            final int[] flamePixels = new int[flameLength];
            FireCanvas.flameStrip.getRGB(flamePixels, 0, FireCanvas.flameStrip.getWidth(), 0, 0, FireCanvas.flameStrip.getWidth(), FireCanvas.flameStrip.getHeight());
            // Top-bar row k takes strip pixel k with the alpha byte masked off.
            for (int k = 0; k < FireCanvas.topBarHeight; ++k) {
                if (k < flameLength) {
                    graphics.setColor(flamePixels[k] & 0xFFFFFF);
                    graphics.drawLine(0, k, width, k);
                }
            }
            // No setColor is called here, so rows past the strip's 17 pixels repeat its last
            // colour.
            for (int l = flameLength; l < FireCanvas.topBarHeight; ++l) {
                graphics.drawLine(0, l, width, l);
            }
            // the bottom bar uses the strip mirrored
            for (int bottomY = height - FireCanvas.bottomBarHeight, row = 0; row < FireCanvas.bottomBarHeight; ++row) {
                // Row 0 of the bottom bar takes the strip's last pixel; with an 18-row bar, rows 0
                // to 16 use pixels 16 down to 0.
                if (row < flameLength) {
                    graphics.setColor(flamePixels[flameLength - row - 1]);
                    graphics.drawLine(0, bottomY + row, width, bottomY + row);
                }
            }
            final int bottomY = height - FireCanvas.bottomBarHeight;
            // Rows past the strip keep pixel 0's colour, the last one that was set.
            for (int row = flameLength; row < FireCanvas.bottomBarHeight; ++row) {
                graphics.drawLine(0, bottomY + row, width, bottomY + row);
            }
        }
        if (FireCanvas.logoImage != null) {
            // Only mode 0 draws the logo here, centred on the top edge.
            switch (FireCanvas.logoMode) {
                case 0: {
                    graphics.drawImage(FireCanvas.logoImage, width / 2 - FireCanvas.logoImage.getWidth() / 2, 0, 20);
                    break;
                }
            }
        }
        if (image != null) {
            // The picture is centred between the bars. On a 320-high screen with 18-pixel bars and
            // a 100-high picture, its top is at 284/2 - 50 + 18 = 110.
            final int areaHeight = height - FireCanvas.topBarHeight - FireCanvas.bottomBarHeight;
            final int halfWidth = image.getWidth() / 2;
            final int halfHeight = image.getHeight() / 2;
            graphics.drawImage(image, width / 2 - halfWidth, areaHeight / 2 - halfHeight + FireCanvas.topBarHeight, 20);
        }
        graphics.setColor(FireCanvas.textColor);
        graphics.setColor(200, 197, 202);
        graphics.setColor(255, 255, 255);
        return background;
    }

    /**
     * Reachable only through getInstance. Sets full-screen mode, loads the theme, and picks logo
     * mode 1 for orientation 0 and 2 otherwise. The run loop does not start until showNotify.
     */
    private FireCanvas(final Display display, final int orientation) {
        this.firstShow = true;
        this.backgroundImage = null;
        this.font = FireCanvas.boldFont;
        this.display = null;
        this.currentPanel = null;
        this.bufferImage = null;
        this.needsFullRedraw = true;
        this.animating = false;
        this.inputDirty = false;
        this.running = false;
        this.transitionImage = null;
        this.transitionType = 3;
        this.transitionStep = 0;
        this.touchLocked = false;
        this.suspended = true;
        this.colourCache = null;
        this.orientation = 0;
        this.restricted = true;
        this.orientation = orientation;
        this.setFullScreenMode(true);
        this.display = display;
        this.layers = new Vector();
        this.backgroundImage = null;
        this.running = true;
        loadResources();
        if (orientation == 0) {
            setLogoMode(1);
        }
        else {
            setLogoMode(2);
        }
    }

    /**
     * Builds each frame in bufferImage and lets drawFrame copy it out. While a transition runs,
     * one step is drawn over the old frame. With nothing dirty, it draws either nothing
     * (suspended) or only the top widget (animating). Otherwise it redraws the top widget after
     * input, or the panel and every layer on a full redraw.
     */
    protected final void paint(final Graphics graphics) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        // The buffer uses the logical size, so switching between rotated and upright sizes
        // recreates it.
        if (this.bufferImage == null || this.bufferImage.getWidth() != width || this.bufferImage.getHeight() != height) {
            this.bufferImage = Image.createImage(width, height);
        }
        if (this.transitionImage != null) {
            final Graphics bufferGraphics = this.bufferImage.getGraphics();
            switch (this.transitionType) {
                case 1: {
                    final int imageHeight = this.transitionImage.getHeight();
                    final int imageWidth = this.transitionImage.getWidth();
                    graphics.getColor();
                    // Type 1 shows the right-hand part of the snapshot at transitionX, so the
                    // panel grows out of the left edge. With width 240 and 3 steps, step 1 shows
                    // the rightmost 80 columns at x 0, and step 3 shows all 240.
                    bufferGraphics.drawRegion(this.transitionImage, imageWidth - imageWidth / FireCanvas.transitionSteps * this.transitionStep, 0, imageWidth / FireCanvas.transitionSteps * this.transitionStep, imageHeight, 0, this.transitionX, this.transitionY, 20);
                    break;
                }
                case 2: {
                    final int imageHeight = this.transitionImage.getHeight();
                    final int imageWidth = this.transitionImage.getWidth();
                    // Type 2 shows the left part, ending at transitionX; with transitionX equal to
                    // the width, the panel slides in from the right edge.
                    bufferGraphics.drawRegion(this.transitionImage, 0, 0, imageWidth / FireCanvas.transitionSteps * this.transitionStep, imageHeight, 0, this.transitionX - imageWidth / FireCanvas.transitionSteps * this.transitionStep, this.transitionY, 20);
                    break;
                }
                case 3: {
                    final int imageHeight = this.transitionImage.getHeight();
                    final int imageWidth = this.transitionImage.getWidth();
                    final int stepHeight = imageHeight / FireCanvas.transitionSteps;
                    // Type 3 clips to the bottom stepHeight*step rows and places the snapshot's
                    // top there, so it rises from below. Type 4 mirrors this from the top.
                    bufferGraphics.setClip(this.transitionX, this.transitionY + imageHeight - stepHeight * this.transitionStep, imageWidth, stepHeight * this.transitionStep);
                    bufferGraphics.drawImage(this.transitionImage, this.transitionX, this.transitionY + imageHeight - stepHeight * this.transitionStep, 20);
                    break;
                }
                case 4: {
                    final int imageHeight = this.transitionImage.getHeight();
                    final int imageWidth = this.transitionImage.getWidth();
                    final int stepHeight = imageHeight / FireCanvas.transitionSteps;
                    bufferGraphics.setClip(this.transitionX, this.transitionY, imageWidth, stepHeight * this.transitionStep);
                    bufferGraphics.drawImage(this.transitionImage, this.transitionX, this.transitionY - imageHeight + stepHeight * this.transitionStep, 20);
                    break;
                }
            }
            // Integer division can leave a few columns or rows unfilled at the last step, for
            // example 176/3*3 = 174. The full redraw that run requests after the transition covers
            // them.
            this.drawFrame(this.bufferImage, graphics, width, height);
            return;
        }
        if (!this.needsFullRedraw && !this.inputDirty) {
            // When suspended and idle, the buffer is not copied to the screen at all.
            if (this.suspended) {
                return;
            }
            if (this.animating) {
                // only the topmost layer (or the panel) is repainted
                final Graphics bufferGraphics = this.bufferImage.getGraphics();
                // Cleared first, so run must find the widget focused again on the next tick to
                // keep it animating.
                this.animating = false;
                if (this.layers.size() > 0) {
                    final ScrollableList layer = (ScrollableList)this.layers.lastElement();
                    // A layer is drawn with its origin at (getSelection(), getScrollY()) and
                    // clipped to its own layout size.
                    bufferGraphics.translate(layer.getSelection(), layer.getScrollY());
                    bufferGraphics.setClip(0, 0, layer.getLayoutWidth(), layer.getLayoutHeight());
                    layer.paint(bufferGraphics);
                }
                else if (this.currentPanel != null) {
                    bufferGraphics.setClip(0, 0, width, height);
                    this.currentPanel.paint(bufferGraphics);
                }
                this.drawFrame(this.bufferImage, graphics, width, height);
                return;
            }
        }
        if (this.backgroundImage == null) {
            Logger.log("Calling to create background image method from paint");
            // The background is built lazily at the logical size, and the panel is laid out again
            // afterwards.
            this.backgroundImage = createBackground(this.getWidth(), this.getHeight());
            if (this.currentPanel != null) {
                this.currentPanel.layout();
            }
        }
        final Graphics bufferGraphics = this.bufferImage.getGraphics();
        bufferGraphics.translate(-bufferGraphics.getTranslateX(), -bufferGraphics.getTranslateY());
        if (!this.needsFullRedraw) {
            // Input-only path: just the top layer, or the panel when there are no layers, is
            // redrawn over the old frame.
            this.inputDirty = false;
            if (this.layers.size() > 0) {
                final ScrollableList layer = (ScrollableList)this.layers.lastElement();
                bufferGraphics.translate(layer.getSelection(), layer.getScrollY());
                bufferGraphics.setClip(0, 0, layer.getLayoutWidth(), layer.getLayoutHeight());
                layer.paint(bufferGraphics);
            }
            else if (this.currentPanel != null) {
                bufferGraphics.setClip(0, 0, width, height);
                this.currentPanel.paint(bufferGraphics);
            }
        }
        else {
            // Full redraw: the panel first, then the layers from bottom to top, with the
            // translation reset before each layer.
            this.needsFullRedraw = false;
            if (this.currentPanel != null) {
                bufferGraphics.setClip(0, 0, width, height);
                this.currentPanel.paint(bufferGraphics);
            }
            for (int i = 0; i < this.layers.size(); ++i) {
                final ScrollableList layer = (ScrollableList)this.layers.elementAt(i);
                bufferGraphics.translate(-bufferGraphics.getTranslateX(), -bufferGraphics.getTranslateY());
                bufferGraphics.translate(layer.getSelection(), layer.getScrollY());
                bufferGraphics.setClip(0, 0, layer.getLayoutWidth(), layer.getLayoutHeight());
                layer.paint(bufferGraphics);
            }
        }
        this.drawFrame(this.bufferImage, graphics, width, height);
    }

    // draws the buffer rotated to match the chosen orientation
    private void drawFrame(final Image image, final Graphics graphics, final int width, final int height) {
        // Only orientations 0, 1 and 2 draw anything.
        if (this.orientation == 0) {
            graphics.drawImage(image, 0, 0, 20);
        }
        else if (this.orientation == 1) {
            // Transform 6 is TRANS_ROT270 and transform 5 is TRANS_ROT90. The buffer has the
            // logical, swapped size, and here it is rotated onto the physical screen.
            graphics.drawRegion(image, 0, 0, width, height, 6, 0, 0, 20);
        }
        else if (this.orientation == 2) {
            graphics.drawRegion(image, 0, 0, width, height, 5, 0, 0, 20);
        }
    }

    /**
     * Shows another Displayable. The run loop keeps ticking but repaints only while a FireCanvas
     * or a LoadingCanvas is current.
     */
    public final void setScreen(final Displayable displayable) {
        this.display.setCurrent(displayable);
    }

    public final ListScreen getCurrentPanel() {
        return this.currentPanel;
    }

    public final void setPanel(final ListScreen listScreen) {
        // Type 2 makes the new panel slide in from the right.
        this.setPanelWithTransition(listScreen, 2);
    }

    /**
     * Replaces the current panel and drops every layer, either at once or with a slide driven by
     * run and paint.
     */
    public final void setPanelWithTransition(final ListScreen currentPanel, final int transitionType) {
        // popLayer removes the top layer, flags a full redraw and clears the old panel's soft
        // commands; removeAllElements then drops any layers below it.
        this.popLayer();
        this.layers.removeAllElements();
        // A menu opens over the shown panel as a layer, as the menu grid's options do: its keys
        // and Back close it, and the panel's popups and listeners stay with the panel.
        if (currentPanel instanceof ScrollableList && this.currentPanel != null && this.display.getCurrent() == this) {
            this.pushLayer((ScrollableList)currentPanel);
            return;
        }
        // The new panel is sized to the logical canvas size before layout.
        currentPanel.setLayoutWidth(this.getWidth());
        currentPanel.setLayoutHeight(this.getHeight());
        currentPanel.layout();
        currentPanel.resetPointer(false);
        final Displayable current;
        if ((current = this.display.getCurrent()) != this) {
            Logger.log("Changing visible display, display is : " + this.display);
            this.display.setCurrent((Displayable)this);
            // Clearing currentPanel makes the switch below immediate, so no transition plays while
            // the canvas itself is being brought on screen.
            this.currentPanel = null;
        }
        else {
            Logger.log("Skipping changing of display cause current is already displayed");
        }
        if (this.currentPanel == null) {
            this.currentPanel = currentPanel;
            this.repaint();
            return;
        }
        if (transitionType == 0) {
            this.currentPanel = currentPanel;
            this.repaint();
            return;
        }
        final int width = this.getWidth();
        final int height = this.getHeight();
        final Image image = Image.createImage(width, height);
        final Graphics graphics = image.getGraphics();
        // The incoming panel is rendered once into a snapshot that paint reveals step by step. The
        // panel itself becomes current at once, and only the non-null transitionImage holds input
        // back.
        currentPanel.paint(graphics);
        graphics.setColor(0);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, width, height);
        graphics.drawRect(0, 0, width, height);
        this.transitionType = transitionType;
        this.transitionStep = 0;
        // Types 2 and 1 get a start column at which the snapshot ends up fully on screen; other
        // types keep the previous transitionX.
        if (transitionType == 2) {
            this.transitionX = this.getWidth();
        }
        else if (transitionType == 1) {
            this.transitionX = 0;
        }
        this.transitionY = 0;
        this.transitionImage = image;
        this.currentPanel = currentPanel;
    }

    @Override
    public final void run() {
        // One tick of the canvas's loop, queued again through callSerially after a 100 ms sleep. A
        // transition ends when transitionStep passes transitionSteps, so with 3 steps it ends on
        // the fourth tick and forces a full redraw.
        if (this.running) {
            try {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {}
                final Displayable current;
                if ((current = this.display.getCurrent()) != null && current instanceof FireCanvas) {
                    if (this.transitionImage != null && ++this.transitionStep > FireCanvas.transitionSteps) {
                        this.transitionImage = null;
                        this.needsFullRedraw = true;
                    }
                    if (this.layers.size() > 0) {
                        final ListScreen listScreen;
                        // A selectable, focused top widget marks the frame as animating, so it is
                        // repainted on every tick.
                        if ((listScreen = (ListScreen)this.layers.lastElement()).isSelectable() && listScreen.isFocused()) {
                            this.animating = true;
                        }
                    }
                    else {
                        boolean animating;
                        if (this.currentPanel != null && this.currentPanel.isSelectable() && (animating = this.currentPanel.isFocused())) {
                            this.animating = true;
                        }
                    }
                    // While touch-locked, suspended is forced on each tick, and it stays on until
                    // setTouchLocked(false) runs with restricted cleared.
                    if (this.touchLocked) {
                        this.suspended = true;
                    }
                    if (this.needsFullRedraw || this.transitionImage != null || this.suspended || this.animating) {
                        this.repaint();
                    }
                }
                else if (current != null && current instanceof LoadingCanvas) {
                    ((LoadingCanvas)current).repaint();
                }
            }
            catch (Throwable t) {
                // Any throwable from a tick is logged and swallowed, so the loop is still queued
                // again below.
                Logger.log("Error: " + t.getClass().getName() + ". Msg: " + t.getMessage());
            }
            this.display.callSerially(this);
        }
    }

    /**
     * Valid once loadResources has run; createBackground may recompute it.
     */
    public static int getTopBarHeight() {
        return FireCanvas.topBarHeight;
    }

    public static int getBottomBarHeight() {
        return FireCanvas.bottomBarHeight;
    }

    public final Font getFont() {
        return this.font;
    }

    /**
     * Sets the current panel again, so it is re-sized and re-laid out, layers are dropped and a
     * type 2 slide plays.
     */
    public final void refreshPanel() {
        if (this.currentPanel != null) {
            this.setPanelWithTransition(this.currentPanel, 2);
        }
    }

    /**
     * Null until the first paint that finds it missing.
     */
    public final Image getBackgroundImage() {
        return this.backgroundImage;
    }

    @Override
    protected final void keyRepeated(final int keyCode) {
        // Actions fire on release, so a held key repeats its action.
        this.keyReleased(keyCode);
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        Logger.log("Pointer released event");
        // Taps are handled on release only and ignored during a transition.
        if (this.transitionImage != null) {
            return;
        }
        // map screen coordinates back into the rotated canvas
        if (this.orientation != 0) {
            final int oldY = y;
            if (this.orientation == 2) {
                // For orientation 2 on a physical 240 by 320 screen (logical 320 by 240), a tap at
                // (10, 20) becomes x = 20, y = 240 - 10 = 230.
                y = this.getHeight() - x;
                x = oldY;
            }
            else {
                y = x;
                // For orientation 1 on the same screen, a tap at (10, 20) becomes x = 320 - 20 =
                // 300, y = 10.
                x = this.getWidth() - oldY;
            }
        }
        // While touch-locked and not restricted, only taps inside the bottom bar get through.
        if (y < this.getHeight() - FireCanvas.bottomBarHeight && this.touchLocked && !this.restricted) {
            return;
        }
        if (this.layers.size() > 0) {
            final ScrollableList layer;
            // The top layer gets coordinates relative to its origin. A repaint is requested only
            // when the layer reports that it handled the tap.
            if ((layer = (ScrollableList)this.layers.lastElement()).handlePointer(x - layer.getSelection(), y - layer.getScrollY())) {
                this.inputDirty = true;
                this.repaint();
            }
        }
        else if (this.currentPanel != null && this.currentPanel.handlePointer(x, y)) {
            this.inputDirty = true;
            this.repaint();
        }
    }

    @Override
    protected final void showNotify() {
        if (this.firstShow) {
            this.firstShow = false;
            this.display.callSerially(this);
        }
    }

    @Override
    protected final void keyReleased(final int keyCode) {
        // Keys act on release and are ignored while a transition runs.
        if (this.transitionImage != null) {
            return;
        }
        // 9 and 10 stand for the left and right soft keys
        int action;
        if (keyCode == FireCanvas.leftSoftKey) {
            action = 9;
        }
        else if (keyCode == FireCanvas.rightSoftKey) {
            action = 10;
        }
        else if (keyCode == -11) {
            // Code -11 passes through unchanged as its own action.
            action = -11;
        }
        else {
            // Canvas game actions used here are UP 1, LEFT 2, RIGHT 5 and DOWN 6.
            action = this.getGameAction(keyCode);
            switch (this.orientation) {
                // Orientation 2 turns the pad: UP becomes LEFT, LEFT becomes DOWN, RIGHT becomes
                // UP and DOWN becomes RIGHT. Other keys 1 (code 49) and 7 (code 55) act as the
                // soft keys labelled by getLeftKeyCode and getRightKeyCode.
                case 2: {
                    switch (action) {
                        case 1: {
                            action = 2;
                            break;
                        }
                        case 2: {
                            action = 6;
                            break;
                        }
                        case 5: {
                            action = 1;
                            break;
                        }
                        case 6: {
                            action = 5;
                            break;
                        }
                        default: {
                            if (keyCode == 49) {
                                action = 9;
                                break;
                            }
                            if (keyCode == 55) {
                                action = 10;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                // Orientation 1 turns the pad the other way: LEFT becomes UP, UP becomes RIGHT,
                // RIGHT becomes DOWN and DOWN becomes LEFT. Keys 9 (code 57) and 3 (code 51) act
                // as soft keys.
                case 1: {
                    switch (action) {
                        case 2: {
                            action = 1;
                            break;
                        }
                        case 1: {
                            action = 5;
                            break;
                        }
                        case 5: {
                            action = 6;
                            break;
                        }
                        case 6: {
                            action = 2;
                            break;
                        }
                        default: {
                            if (keyCode == 57) {
                                action = 9;
                                break;
                            }
                            if (keyCode == 51) {
                                action = 10;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                default: {
                    // Upright, keys 1 and 3 (codes 49 and 51) act as soft keys before any game
                    // action is taken from them.
                    switch (keyCode) {
                        case 51: {
                            action = 10;
                            break;
                        }
                        case 49: {
                            action = 9;
                            break;
                        }
                        default: {
                            action = this.getGameAction(keyCode);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // While touch-locked and not restricted, only action 9 gets through.
        if (this.touchLocked && !this.restricted && action != 9) {
            return;
        }
        // Only the top layer gets the key; the panel gets it only when no layer is open.
        if (this.layers.size() > 0) {
            final ListScreen listScreen;
            if ((listScreen = (ListScreen)this.layers.lastElement()).handleKey(action)) {
                this.inputDirty = true;
                this.repaint();
            }
        }
        else if (this.currentPanel != null && this.currentPanel.handleKey(action)) {
            this.inputDirty = true;
            this.repaint();
        }
    }

    public final void pushLayer(final ScrollableList list) {
        // Passes -1, which lets pushLayerWithMode pick the slide direction.
        this.pushLayerWithMode(list, -1);
    }

    /**
     * Lays out the list unless mode 4 is given, snapshots it, and starts a transition at the
     * list's origin. With -1, a negative getScrollY() drops the list in from the top (4);
     * otherwise it rises from below (3). The list goes on the stack at once and takes input once
     * the transition ends.
     */
    public final void pushLayerWithMode(final ScrollableList list, final int transitionType) {
        if (transitionType != 4) {
            list.layout();
        }
        // A list with no selection has its pointer reset first.
        if (list.getSelectedIndex() == -1) {
            list.resetPointer(false);
        }
        final Image image = Image.createImage(list.getLayoutWidth(), list.getLayoutHeight());
        list.paint(image.getGraphics());
        this.transitionStep = 0;
        this.transitionX = list.getSelection();
        this.transitionY = list.getScrollY();
        if (transitionType == -1) {
            if (this.transitionY < 0) {
                this.transitionType = 4;
            }
            else {
                this.transitionType = 3;
            }
        }
        else {
            this.transitionType = transitionType;
        }
        this.transitionImage = image;
        this.layers.addElement(list);
    }

    /**
     * Removes the top layer, asks for a full redraw and returns false when there is no layer. It
     * clears the panel's soft commands, so currentPanel must be set whenever a layer exists.
     */
    public final boolean popLayer() {
        if (this.layers.size() > 0) {
            this.layers.removeElementAt(this.layers.size() - 1);
            this.needsFullRedraw = true;
            this.currentPanel.setSoftCommands((Command)null, (Command)null);
            this.repaint();
            return true;
        }
        return false;
    }

    public final boolean isTouchLocked() {
        return this.touchLocked;
    }

    public final void setTouchLocked(final boolean touchLocked) {
        // Locking only records the flag, after which run keeps suspended on. Unlocking with
        // restricted false resumes drawing with a full redraw; with restricted true nothing else
        // changes.
        if ((this.touchLocked = touchLocked) || this.restricted) {
            return;
        }
        this.suspended = false;
        this.needsFullRedraw = true;
    }

    public static void setLogoMode(final int mode) {
        // Values other than 0, 1 and 2 are ignored.
        if (mode == 0 || mode == 2 || mode == 1) {
            FireCanvas.logoMode = mode;
        }
    }

    public static int getLogoMode() {
        return FireCanvas.logoMode;
    }

    public final int getOrientation() {
        return this.orientation;
    }

    @Override
    public final int getWidth() {
        // Every caller, panels included, works in this logical size; rotated orientations swap
        // width and height.
        if (this.orientation == 0) {
            return super.getWidth();
        }
        return super.getHeight();
    }

    @Override
    public final int getHeight() {
        if (this.orientation == 0) {
            return super.getHeight();
        }
        return super.getWidth();
    }

    public final String getLeftKeyCode() {
        // Labels match the soft-key remapping in keyReleased for each orientation.
        switch (this.orientation) {
            case 1: {
                return "[9]";
            }
            case 2: {
                return "[1]";
            }
            default: {
                return "[1]";
            }
        }
    }

    public final String getRightKeyCode() {
        switch (this.orientation) {
            case 1: {
                return "[3]";
            }
            case 2: {
                return "[7]";
            }
            default: {
                return "[3]";
            }
        }
    }

    public final void allowTouch(final boolean restricted) {
        // Clearing restricted turns on the touch-lock gates in keyReleased and pointerReleased and
        // lets unlocking resume drawing.
        this.restricted = false;
    }
}
