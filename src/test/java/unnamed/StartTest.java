package unnamed;

import static org.junit.Assert.assertNotNull;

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

    /** A first run: English, Register with no server fails and leaves no timer; Retry, Register activates. */
    @Test
    public void firstRunChoosesEnglishActivatesAndShowsTheMainMenu() throws Exception {
        Phone.bootToWelcome();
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
