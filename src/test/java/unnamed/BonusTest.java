package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.SettingsManager;

/** Job 25: get free songs with bonus points (earned here by inviting a friend by SMS). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusTest {
    private static final String SONG = "The Amps - Loud and Clear.mp3";

    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    private static int bonus() {
        return Integer.parseInt(SettingsManager.getInstance().getBonusSongs());
    }

    private static int bonusRecords() throws Exception {
        return Phone.admin("purchases").split("kind=bonus", -1).length - 1;
    }

    private static void downloadAndConfirm() throws Exception {
        Phone.select(s(116));
        Phone.waitFor("the download alert", () -> Phone.layer() != null);
        Phone.left();
    }

    @Test
    public void a_theBonusTileNeedsCredit() throws Exception {
        Phone.command(s(167));
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        Phone.down();
        Phone.down();
        Phone.rightArrow();
        Phone.rightArrow();
        Phone.fire();
        Phone.waitFor("the no-credit alert", () -> Phone.layer() != null && CatalogTest.alert().equals(s(145)));
        Phone.left();
        Phone.waitFor("the grid again", () -> Phone.layer() == null);
        assertEquals(MenuGrid.getInstance(), Phone.panel());
    }

    @Test
    public void b_anInvitationEarnsCreditForTheBonusCatalogue() throws Exception {
        Phone.up();
        Phone.up();
        Phone.leftArrow();
        Phone.leftArrow();
        Phone.fire();
        Phone.select(s(149));
        Phone.waitForPanelTitled(s(149));
        Phone.focus((ListItem2) Phone.field(Phone.panel(), "numberField"));
        Phone.type("+3584000009");
        Phone.command(s(196));
        Phone.select("Add number");
        Phone.waitForPanelTitled(s(149));
        Phone.command(s(196));
        Phone.select(s(148));
        Phone.waitFor("the thank-you alert", () -> Phone.layer() != null && CatalogTest.alert().startsWith(s(272)));
        assertEquals(5, bonus());
        Phone.left();
        Phone.waitFor("the bonus catalogue", () -> Phone.panel() instanceof CatalogRootScreen && Phone.layer() == null);
        assertEquals(s(33), Phone.title());
        assertEquals("Bonus songs|Top songs|Hot picks|", CatalogTest.shown());
    }

    @Test
    public void c_downloadsAnArtistsSongForAPoint() throws Exception {
        Phone.select("Top songs");
        Phone.waitFor("the genres", () -> Phone.panel() instanceof SectionScreen && Phone.layer() == null);
        Phone.select("Rock");
        Phone.waitFor("the artists", () -> Phone.panel() instanceof FeaturedSectionScreen && Phone.layer() == null);
        Phone.select("The Amps");
        Phone.waitFor("the artist's bonus songs", () -> Phone.panel() instanceof ContentListScreen && Phone.layer() == null);
        Phone.select("Loud");
        Phone.waitFor("the song's details", () -> Phone.panel() instanceof FileInfoScreen && CatalogTest.shown().contains("Loud and Clear"));
        downloadAndConfirm();
        Phone.waitFor("the download's alert", () -> Phone.layer() != null && CatalogTest.alert().startsWith(s(293)));
        assertEquals(4, bonus());
        assertEquals(2, CatalogTest.download(SONG).getState());
        assertEquals(190000, new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/other/" + SONG).length());
        assertTrue(Phone.admin("purchases"), Phone.admin("purchases").contains("kind=bonus\timei="
                + SettingsManager.getInstance().getRegistrationId() + "\titem=506"));
        Phone.right();
    }

    @Test
    public void d_withoutPointsNoFreeDownloadStarts() throws Exception {
        Phone.dismiss();
        Phone.command(s(27));
        Phone.waitFor("the artist's bonus songs", () -> Phone.panel() instanceof ContentListScreen);
        Phone.focus("Loud");
        Phone.down();
        Phone.fire();
        Phone.waitFor("the next song's details", () -> Phone.panel() instanceof FileInfoScreen && CatalogTest.shown().contains("Feedback"));
        SettingsManager.getInstance().setBonusSongs("0");
        int records = bonusRecords();
        downloadAndConfirm();
        Phone.waitForPopup(s(184));
        assertEquals(0, bonus());
        assertEquals(records, bonusRecords());
        assertEquals(null, CatalogTest.download("The Amps - Feedback.mp3"));
    }
}
