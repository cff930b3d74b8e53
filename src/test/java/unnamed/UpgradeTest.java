package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.UpgradeAlert;

/** Job 4: the stand-in names a build newer than the client's, so the start ends in the upgrade alert. */
public class UpgradeTest {
    private static final Vector<String> requests = new Vector<String>();

    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        File data = File.createTempFile("upgrade", ".txt");
        Files.write(data.toPath(), "upgrade\tversion=111\turl=http://app.standin.example/get/app.jad\ttext=Build 111 is out\n".getBytes("UTF-8"));
        Phone.extraData = data.getPath();
        Message.addListener((level, title, text, t) -> requests.add(text));
        Phone.boot(Files.createTempDirectory("phone").toFile());
        Phone.waitForPanelTitled(ResourceStrings.getString(2));
        Phone.fire();
        Phone.waitFor("the welcome screen", () -> Phone.title() != null && !ResourceStrings.getString(2).equals(Phone.title()));
        Phone.left();
    }

    @Test
    public void newerBuildShowsTheUpgradeAlertAndUpgradeHandsOverTheUrl() throws Exception {
        Phone.waitFor("the upgrade alert", () -> Phone.panel() instanceof UpgradeAlert);
        ListScreen featured = MainMenu.getTabManager(MainMenu.getInstance()).getTab(1);
        Phone.waitFor("the featured channel", () -> Phone.field(featured, "caption") != null);
        assertTrue("the main menu covered the upgrade", Phone.panel() instanceof UpgradeAlert);
        assertEquals("Build 111 is out", ((ImageTextPanel) Phone.panel().items.elementAt(0)).getText());
        Phone.command("Yes");
        Phone.waitFor("the app to close", () -> MIDletBridge.getCurrentMIDlet() != MobilBoom.getInstance());
        Phone.waitFor("the platform request", () -> requests.toString().contains("http://app.standin.example/get/app.jad"));
    }
}
