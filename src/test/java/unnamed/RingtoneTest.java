package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.SettingsManager;

/** Jobs 30 and 31: browse ringtones, buy and download one. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RingtoneTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    @Test
    public void a_browsesTheTopRingtonesToOnesDetails() throws Exception {
        Phone.command(ResourceStrings.getString(167));
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        Phone.down();
        Phone.down();
        Phone.rightArrow();
        Phone.fire();
        Phone.waitFor("the ringtones", () -> Phone.panel() == RingtoneForm.getInstance());
        assertEquals("Top ringtones|New ringtones|Top|Classic|Rock|", CatalogTest.shown());
        Phone.select("Top ringtones");
        Phone.waitFor("the top list", () -> CatalogTest.shown().startsWith("Summer Beat|"));
        assertEquals("Summer Beat|Rock Riff|Classic Ring|Morning Birds|", CatalogTest.shown());
        Phone.select("Summer Beat");
        Phone.waitFor("the details", () -> Phone.panel() instanceof RingtoneDetailsScreen);
        assertTrue(CatalogTest.shown(), CatalogTest.shown().contains("DJ Sol|Summer Beat|Price: 0.99|Size: 3.9 KB|Length: 0:30 min|"));
        // A ringtone's Options hold what works for it (Buy is in the body): Recommend, and its Back.
        Phone.command(ResourceStrings.getString(196));
        assertEquals(ResourceStrings.getString(224) + "|", rows());
        Phone.fire();
        Phone.waitFor("the recommendation", () -> Phone.panel() instanceof SmsRecommendForm);
        Phone.command(ResourceStrings.getString(27));
        Phone.waitFor("the details again", () -> Phone.panel() instanceof RingtoneDetailsScreen);
    }

    /** The labels of the open menu's rows. */
    static String rows() {
        StringBuilder b = new StringBuilder();
        for (Object row : (java.util.Vector<?>) Phone.field(Phone.layer(), "items")) {
            b.append(((ImageTextPanel) row).getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void b_downloadsAPaidRingtone() throws Exception {
        assertTrue(Phone.admin("pay?imei=" + SettingsManager.getInstance().getRegistrationId() + "&item=301").startsWith("paid"));
        Phone.select(ResourceStrings.getString(40));
        Phone.waitFor("the buy alert", () -> Phone.layer() != null);
        assertEquals(ResourceStrings.getString(216) + ": 0.99", ((ImageTextPanel) ((java.util.Vector<?>) Phone.field(Phone.layer(), "items")).elementAt(1)).getText());
        Phone.left();
        Phone.waitForPopup(ResourceStrings.getString(113));
        Phone.waitFor("the download's alert", () -> Phone.layer() != null && CatalogTest.alert().startsWith(ResourceStrings.getString(293)));
        DownloadTask done = (DownloadTask) ((java.util.Vector<?>) Phone.field(DownloadQueue.getInstance(), "doneList")).elementAt(0);
        assertEquals(2, done.getState());
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/other/" + done.getFileName());
        assertEquals(4000, file.length());
        assertEquals("Summer Beat.mp3 ID3", done.getFileName() + " " + new String(Files.readAllBytes(file.toPath()), 0, 3, "ISO-8859-1"));
        DownloadQueue restarted = new DownloadQueue();
        restarted.loadFiles();
        Ringtone saved = (Ringtone) ((DownloadTask) DownloadQueue.getDoneList(restarted).elementAt(0)).getSource();
        assertEquals("0.99", BillingManager.getProductField(saved.getSequence()));
    }
}
