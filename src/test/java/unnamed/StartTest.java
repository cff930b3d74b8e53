package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.dalnotia.peerbox.core.SettingsManager;

public class StartTest {
    /** The live java.util.Timer threads, on which the app's Timeouts run. */
    static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }

    /**
     * A first run: Down past the last language keeps it chosen and Select takes it; Register with no
     * server fails and leaves no timer; Retry, Register activates.
     */
    @Test
    public void firstRunChoosesTheLastLanguageActivatesAndShowsTheMainMenu() throws Exception {
        Phone.boot(Files.createTempDirectory("phone").toFile());
        Phone.waitForPanelTitled(ResourceStrings.getString(2));
        Phone.down();
        Phone.down();
        Phone.left();
        Phone.waitFor("the welcome screen", () -> Phone.text().startsWith(ResourceStrings.getString(3)));
        assertEquals("Other language", SettingsManager.getInstance().getLanguage());
        Phone.stopServer();
        Set<Thread> before = timers();
        Phone.left();
        Phone.waitFor("the failure", () -> Phone.text().equals(ResourceStrings.getString(4) + "\n"));
        Phone.waitFor("the attempt's timer to stop", () -> before.containsAll(timers()));
        Phone.startServer();
        Phone.left();
        Phone.waitFor("the welcome screen", () -> Phone.text().startsWith(ResourceStrings.getString(3)));
        Phone.register();
        assertNotNull(SettingsManager.getInstance().getRegistrationId());
    }
}
