package unnamed;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

/** Test helper: MicroEmulator's headless phone running an empty MIDlet, for classes that need the MIDP runtime (record stores, fonts) but not the app. */
final class MidpRuntime {
    private static boolean started;

    private MidpRuntime() {
    }

    /** The empty MIDlet. */
    public static final class Idle extends MIDlet {
        @Override
        protected void startApp() {
        }

        @Override
        protected void pauseApp() {
        }

        @Override
        protected void destroyApp(boolean unconditional) {
        }
    }

    static synchronized void start() throws Exception {
        if (!started) {
            File home = Files.createTempDirectory("midp").toFile();
            System.setProperty("user.home", home.getAbsolutePath());
            System.setProperty("supports.audio.capture", "false");
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", Idle.class.getName()});
            started = true;
        }
    }
}
