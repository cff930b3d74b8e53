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

/** Job 29: buy the legal copy of a P2P song the proxy identified; its similar songs; report it (wish list). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LegalCopyTest {
    private static final String FILE = "The Amps - Loud and Clear.mp3";
    private static final String RARE = "Unknown Band - Rare Demo.mp3";

    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        File extra = File.createTempFile("legal-copy", ".txt");
        extra.deleteOnExit();
        Files.write(extra.toPath(), ("ed2k\tname=" + RARE + "\tsize=250000\thash=9a8b7c6d5e4f30211203948576a5b4c3"
                + "\tbitrate=128\tlength=200\tsources=3\tstate=copyright\n").getBytes("UTF-8"));
        Phone.extraData = extra.getPath();
        Phone.bootAndActivate();
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    /** The rows of the Options menu of the copyright notice on screen. */
    private static String notice() {
        StringBuilder b = new StringBuilder();
        for (Object row : (java.util.Vector<?>) Phone.field(Phone.field(Phone.panel(), "menu"), "items")) {
            b.append(((ImageTextPanel) row).getText()).append('|');
        }
        return b.toString();
    }

    private static void option(String label) {
        Phone.command(s(196));
        Phone.select(label);
    }

    @Test
    public void a_buysTheLegalCopyOfAnIdentifiedSong() throws Exception {
        Ed2kDownloadTest.askToDownload(1, "loud", FILE);
        Phone.left();
        Phone.waitFor("the song the file is", () -> Phone.panel() instanceof SongMenu
                && Phone.field(Phone.panel(), "selectedSong") != null);
        assertEquals(s(62) + "|The Amps|Loud and Clear|", CatalogTest.shown());
        Phone.waitFor("the identification on the server", () -> Phone.admin("dump?kind=log").contains("confidence=506\tfilename=" + FILE));

        option(s(8));
        Phone.waitForPopup(s(9));
        Phone.waitFor("the wish on the server", () -> Phone.admin("dump?kind=wish").contains("title=Loud and Clear\tartist=The Amps"));
        Phone.dismiss();

        option(s(129));
        Phone.waitFor("the similar songs", () -> Phone.panel() instanceof SimilarSongsForm);
        assertEquals("Blue Harbour|Blue Harbour|The Amps|", CatalogTest.shown());
        Phone.command(s(27));
        Phone.waitFor("the song again", () -> Phone.panel() instanceof SongMenu);

        option(s(115));
        Phone.waitFor("the song's details", () -> Phone.panel() instanceof FileInfoScreen && CatalogTest.shown().contains("1.99 EUR"));
        assertTrue(Phone.admin("pay?imei=" + SettingsManager.getInstance().getRegistrationId() + "&item=506").startsWith("paid"));
        CatalogTest.buyAndConfirm();
        Phone.waitFor("the download's alert", () -> Phone.layer() != null && CatalogTest.alert().startsWith(s(293)));
        assertEquals(190000, Ed2kDownloadTest.phoneFile(FILE).length());
        Phone.right();
    }

    @Test
    public void b_aSongNotInTheCatalogueCannotBeBought() throws Exception {
        Phone.dismiss();
        Ed2kDownloadTest.askToDownload(1, "demo", RARE);
        Phone.left();
        Phone.waitFor("the song the file is", () -> Phone.panel() instanceof SongMenu);
        Phone.waitFor("the identification on the server", () -> Phone.admin("dump?kind=log").contains("confidence=0\tfilename=" + RARE));
        Thread.sleep(1000); // the catalogue's (empty) answer to GetSongByMetaInfo
        option(s(115));
        Phone.waitFor("the copyright notice", () -> Phone.panel() instanceof CopyrightForm);
        assertEquals(s(129) + "|" + s(8) + "|", notice());
    }

    @Test
    public void c_theIdentifiedSongInDownloadsOffersItsSimilarSongs() throws Exception {
        for (int i = 0; i < 10 && Phone.panel() != MenuGrid.getInstance(); i++) {
            Phone.right();
            Thread.sleep(500);
        }
        DownloadsTest.openDownloads();
        Phone.focus(FILE); // the first of the two rows: the P2P file, the bought copy follows
        Phone.command(s(196));
        Phone.select(s(115));
        Phone.waitFor("the identified song", () -> Phone.panel() instanceof CopyrightForm);
        assertEquals("Loud and Clear\nThe Amps\n2024", ((ImageTextPanel) Phone.panel().getItem(0)).getText());
        assertEquals(s(40) + "|" + s(8) + "|", notice());
        option(s(40));
        Phone.waitFor("the similar songs", () -> Phone.panel() instanceof SimilarSongsForm);
        assertEquals("Blue Harbour|Blue Harbour|The Amps|", CatalogTest.shown());
    }
}
