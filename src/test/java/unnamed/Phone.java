package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.tools.ToolProvider;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

/**
 * Test helper: runs the stand-in server of stubs/server as this phone's HTTP proxy and starts the
 * MIDlet in MicroEmulator's headless host, in this JVM, so tests drive the app's own screens with
 * its own keys. One app a JVM (the build forks a JVM for each test class).
 */
final class Phone {
    static int port;
    /** Optional data file the stand-in loads after standin-data.txt (set before boot). */
    static String extraData;
    private static Process server;
    private static File out;

    private Phone() {
    }

    /** Starts the stand-in server, or restarts it with fresh data. */
    static void startServer() throws Exception {
        stopServer();
        if (out == null) {
            out = Files.createTempDirectory("stand-in").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (server != null) {
                    server.destroy();
                }
            }));
            Vector<String> args = new Vector<String>();
            args.add("-d");
            args.add(out.getPath());
            for (File f : new File("stubs/server").listFiles()) {
                if (f.getName().endsWith(".java")) {
                    args.add(f.getPath());
                }
            }
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
                fail("the stand-in server does not compile");
            }
        }
        if (port == 0) {
            ServerSocket s = new ServerSocket(0);
            port = s.getLocalPort();
            s.close();
        }
        Vector<String> cmd = new Vector<String>(java.util.Arrays.asList("java", "-cp", out.getPath(), "StandInServer",
                String.valueOf(port), "stubs/server/standin-data.txt"));
        if (extraData != null) {
            cmd.add(extraData);
        }
        server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line; (line = r.readLine()) != null;) {
            if (line.startsWith("stand-in server listening")) {
                break;
            }
        }
        Thread drain = new Thread(() -> {
            try {
                for (String line; (line = r.readLine()) != null;) {
                    System.out.println("[stand-in] " + line);
                }
            } catch (Exception e) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Starts the server and the MIDlet on a phone whose home is the given folder. */
    static void boot(File home) throws Exception {
        startServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("supports.audio.capture", "false");
        System.setProperty("user.home", home.getAbsolutePath());
        // MicroEmulator names a drive by its folder, so the app's "e:/" drive is the folder "e:";
        // e:/other/ is where this phone (device type 2) keeps downloads, and its card has it.
        new File(home, ".microemulator/filesystem/e:/other").mkdirs();
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--impl", org.microemu.cldc.file.EscapedFileSystem.class.getName(), MobilBoom.class.getName()});
    }

    /** A first run through language, welcome and activation to the main menu. */
    static void bootAndActivate() throws Exception {
        bootToWelcome();
        register();
    }

    /** A first run through the language list (English) to the welcome screen. */
    static void bootToWelcome() throws Exception {
        boot(Files.createTempDirectory("phone").toFile());
        waitForPanelTitled(ResourceStrings.getString(2));
        fire();
        waitFor("the welcome screen", () -> title() != null && !ResourceStrings.getString(2).equals(title()));
    }

    /** Register on the welcome screen: the phone activates and shows the main menu. */
    static void register() throws Exception {
        left();
        waitFor("the main menu", () -> SettingsManager.getInstance().getRegistrationId() != null
                && MainMenu.isCreated() && panel() == MainMenu.getTabManager(MainMenu.getInstance()).getCurrentScreen());
    }

    static FireCanvas canvas() {
        return FireCanvas.getInstance((Display) null);
    }

    static String title() {
        return panel() == null ? null : (String) field(panel(), "title");
    }

    static ListScreen panel() {
        return canvas() == null ? null : canvas().getCurrentPanel();
    }

    /** The top layer (popup, menu or wait box), or null. */
    static ScrollableList layer() {
        Vector<?> layers = (Vector<?>) field(canvas(), "layers");
        return layers.isEmpty() ? null : (ScrollableList) layers.lastElement();
    }

    static Object field(Object owner, String name) {
        try {
            Class<?> c = owner.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Paints the screen as the phone would, so a fault in drawing fails the test. */
    static void paint() {
        Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
        synchronized (canvas()) {
            canvas().paint(image.getGraphics());
        }
    }

    private static void key(int code) {
        // The canvas drops keys while a screen transition runs (about a second); a user waits too.
        for (int i = 0; i < 60 && field(canvas(), "transitionImage") != null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        paint();
        canvas().keyReleased(code);
        paint();
    }

    /** The left soft key ("1" on this keypad). */
    static void left() {
        key(49);
    }

    /** The right soft key ("3" on this keypad). */
    static void right() {
        key(51);
    }

    static void down() {
        key(canvas().getKeyCode(Canvas.DOWN));
    }

    static void up() {
        key(canvas().getKeyCode(Canvas.UP));
    }

    static void fire() {
        key(canvas().getKeyCode(Canvas.FIRE));
    }

    /** Presses the soft key that the bottom bar labels so; the key goes to the top layer, if any. */
    static void command(String label) {
        ListScreen p = panel();
        if (label.equals(label(softKey(p, "left")))) {
            left();
        } else if (label.equals(label(softKey(p, "right")))) {
            right();
        } else {
            fail("no soft key " + label + " on " + p.getClass().getSimpleName());
        }
    }

    /** The label a soft key shows: the soft commands a popup or alert sets win over the screen's own. */
    private static Command softKey(ListScreen p, String side) {
        return field(p, "leftSoftCommand") != null ? (Command) field(p, side + "SoftCommand") : (Command) field(p, side + "Command");
    }

    private static String label(Command c) {
        return c == null ? null : c.getLabel();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                paint();
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what + "; showing " + (panel() == null ? null : panel().getClass().getSimpleName())
                + (layer() == null ? "" : " under " + layer().getClass().getSimpleName()));
    }

    static void waitForPanelTitled(String title) throws Exception {
        waitFor("the panel " + title, () -> title.equals(title()));
    }

    /** The left and right arrow keys (tab switching on the tab bar). */
    static void leftArrow() {
        key(canvas().getKeyCode(Canvas.LEFT));
    }

    static void rightArrow() {
        key(canvas().getKeyCode(Canvas.RIGHT));
    }

    /** The text of the focused row of the top layer or panel: a list row, a bar entry or a field. */
    static String focused() {
        ListItem2 item = (layer() != null ? layer() : panel()).getSelectedItem();
        if (item instanceof ListBox) {
            MediaListItem row = ((ListBox) item).getSelectedItem();
            return row == null ? null : row.title;
        }
        if (item instanceof PagedMenu) {
            return ((PagedMenu) item).getSelectedText();
        }
        if (item instanceof ImageTextPanel) {
            TextWrapper label = (TextWrapper) field(item, "optionBox");
            return label != null ? label.getText() : ((ImageTextPanel) item).getText();
        }
        return null;
    }

    /** Moves down (then up) until the focused row reads so, or a field has that label; fails if none does. */
    static void focus(String text) {
        for (int i = 0; i < 80 && !text.equals(focused()); i++) {
            if (i < 40) {
                down();
            } else {
                up();
            }
        }
        if (!text.equals(focused())) {
            fail("no row " + text + "; focused " + focused());
        }
    }

    /** Moves down (then up) until this item of the panel has the focus; fails if it never does. */
    static void focus(ListItem2 item) {
        for (int i = 0; i < 80 && panel().getSelectedItem() != item; i++) {
            if (i < 40) {
                down();
            } else {
                up();
            }
        }
        if (panel().getSelectedItem() != item) {
            fail("cannot focus " + item);
        }
    }

    /** Focuses the row that reads so and presses fire on it. */
    static void select(String text) {
        focus(text);
        fire();
    }

    /** Types into the focused text field as a user does: fire opens the phone's text box, then Ok. */
    static void type(String text) throws Exception {
        Display d = Display.getDisplay(MobilBoom.getInstance());
        fire();
        waitFor("the text box", () -> d.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) d.getCurrent();
        box.setString(text);
        ((javax.microedition.lcdui.CommandListener) box).commandAction(null, box);
        waitFor("the phone's screen again", () -> d.getCurrent() == canvas());
    }

    /** What the panel shows, one entry a line: list rows by title, text panels, and bars as "title|entries". */
    static String text() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < panel().getItemCount(); i++) {
            Object item = panel().getItem(i);
            if (item instanceof ListBox) {
                for (Object row : (Vector<?>) field(item, "items")) {
                    b.append(((MediaListItem) row).title).append('\n');
                }
            } else if (item instanceof ImageTextPanel) {
                b.append(((ImageTextPanel) item).getText()).append('\n');
            } else if (item instanceof PagedMenu) {
                b.append(field(item, "title") == null ? "" : field(item, "title"));
                for (Object entry : (Vector<?>) field(item, "items")) {
                    b.append('|').append(field(entry, "label"));
                }
                b.append('\n');
            }
        }
        return b.toString();
    }

    /** The text of the popup the panel draws, or null: a menu draws none, and an open menu hides the panel's. */
    static String popup() {
        ListScreen p = panel();
        return p != null && !(p instanceof ScrollableList) && !(layer() instanceof CommandListScreen)
                && (Boolean) field(p, "popupShown") ? ((ImageTextPanel) field(p, "popup")).getText() : null;
    }

    /** Waits for a popup on the panel that starts with this text. */
    static void waitForPopup(String text) throws Exception {
        waitFor("the popup " + text, () -> popup() != null && popup().startsWith(text));
    }

    /** Dismisses the panel's popup, if one is shown. */
    static void dismiss() {
        if (popup() != null) {
            fire();
        }
    }

    /** A stand-in admin query (see StandInServer.java), e.g. "dump?kind=friend". */
    static String admin(String query) throws Exception {
        java.net.URLConnection c = new java.net.URL("http://127.0.0.1:" + port + "/standin-admin/" + query)
                .openConnection(java.net.Proxy.NO_PROXY);
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
