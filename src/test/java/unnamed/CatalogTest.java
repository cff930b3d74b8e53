package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

/** Jobs 21-24: browse the music catalogue, a song's details, its preview, buy and download it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CatalogTest {
    private static File other;

    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
        other = new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/other");
    }

    /** The rows of the panel's lists and its texts, in order. */
    static String shown() {
        StringBuilder sb = new StringBuilder();
        for (Object o : (Vector<?>) Phone.field(Phone.panel(), "items")) {
            if (o instanceof ListBox) {
                for (Object row : (Vector<?>) Phone.field(o, "items")) {
                    sb.append(((MediaListItem) row).title).append('|');
                }
            } else if (o instanceof ImageTextPanel) {
                sb.append(((ImageTextPanel) o).getText()).append('|');
            }
        }
        return sb.toString();
    }

    static DownloadTask download(String file) {
        for (String list : new String[] {"activeList", "waitingList", "doneList"}) {
            for (Object t : (Vector<?>) Phone.field(DownloadQueue.getInstance(), list)) {
                if (file.equals(((DownloadTask) t).getFileName())) {
                    return (DownloadTask) t;
                }
            }
        }
        return null;
    }

    /** The first text of the top layer (an alert). */
    static String alert() {
        return ((ImageTextPanel) ((Vector<?>) Phone.field(Phone.layer(), "items")).elementAt(0)).getText();
    }

    static void buyAndConfirm() throws Exception {
        Phone.select(ResourceStrings.getString(40));
        Phone.waitFor("the buy alert", () -> Phone.layer() != null);
        Phone.left();
        Phone.waitForPopup(ResourceStrings.getString(113));
    }

    @Test
    public void a_browsesArtistsToAnAlbumsSongs() throws Exception {
        Phone.command(ResourceStrings.getString(167));
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        Phone.down();
        Phone.down();
        Phone.fire();
        Phone.waitFor("the catalogue", () -> Phone.panel() instanceof CatalogRootScreen);
        assertEquals("Artists|Genres|Albums|New albums|Featured albums|", shown());
        Phone.select("Artists");
        Phone.waitFor("the letter groups", () -> Phone.panel() instanceof SectionScreen && Phone.layer() == null);
        Phone.select("A-F");
        Phone.waitFor("the artists", () -> Phone.panel() instanceof FeaturedSectionScreen);
        assertEquals("Anna Bright|Blue Harbour|", shown());
        Phone.select("Anna Bright");
        Phone.waitFor("the albums", () -> Phone.panel() instanceof FeaturedAlbumsScreen);
        Phone.select("First Light");
        Phone.waitFor("the songs", () -> Phone.panel() instanceof SongListScreen);
        assertEquals("First Light", Phone.title());
        assertEquals("Morning Sun|Golden Hour|", shown());
        assertEquals(null, Phone.layer());
    }

    @Test
    public void b_showsASongsDetails() throws Exception {
        Phone.select("Morning Sun");
        Phone.waitFor("the song's details", () -> Phone.panel() instanceof FileInfoScreen && Phone.layer() == null);
        assertTrue(shown(), shown().contains("Morning Sun|Price: 1.99 EUR|Size:  175.7 KB|Length: 3:05 min|Bitrate: 128 kbps|"));
    }

    @Test
    public void c_playsTheSongsPreview() throws Exception {
        ListScreen details = Phone.panel();
        Display display = Display.getDisplay(MobilBoom.getInstance());
        Phone.select(ResourceStrings.getString(215));
        Phone.waitFor("the player", () -> display.getCurrent() instanceof MediaCanvas);
        MediaCanvas player = (MediaCanvas) display.getCurrent();
        assertTrue(((byte[]) Phone.field(player, "mediaData")).length >= 10);
        player.commandAction((Command) Phone.field(player, "cancelCommand"), player);
        Phone.waitFor("the details again", () -> display.getCurrent() == Phone.canvas() && Phone.panel() == details);
    }

    @Test
    public void d_downloadsAPaidSong() throws Exception {
        String phone = SettingsManager.getInstance().getRegistrationId();
        assertTrue(Phone.admin("pay?imei=" + phone + "&item=501").startsWith("paid"));
        buyAndConfirm();
        File song = new File(other, "Anna Bright - Morning Sun.mp3");
        Phone.waitFor("the download's alert", () -> Phone.layer() != null && alert().startsWith(ResourceStrings.getString(293)));
        assertEquals(2, download(song.getName()).getState());
        assertEquals(180000, song.length());
        Phone.right();
    }

    @Test
    public void e_anUnpaidSongIsNotDownloaded() throws Exception {
        if (Phone.popup() != null) {
            Phone.fire(); // a key first closes the popup
        }
        Phone.command(ResourceStrings.getString(27));
        Phone.waitFor("the songs", () -> Phone.panel() instanceof SongListScreen);
        Phone.select("Golden Hour");
        Phone.waitFor("the song's details", () -> Phone.panel() instanceof FileInfoScreen && shown().contains("Golden Hour"));
        buyAndConfirm();
        String name = "Anna Bright - Golden Hour.mp3";
        Phone.waitFor("the download to wait for payment", () -> download(name) != null && download(name).getState() == 4);
        assertTrue(Phone.admin("purchases").contains("item=502\tcontenttype=1\tmapid=1\tprice=1.99 EUR\tpaid=0"));
        assertFalse(new File(other, name).exists() && new File(other, name).length() > 0);
    }

    @Test
    public void f_readsRepliesThatStateTheirLength() throws Exception {
        Phone.dismiss();
        for (int i = 0; i < 6 && !(Phone.panel() instanceof CatalogRootScreen); i++) {
            Phone.command(ResourceStrings.getString(27));
            Thread.sleep(1500);
        }
        Phone.admin("lengths?on=1");
        try {
            Phone.select("New albums");
            Phone.waitFor("the new albums", () -> Phone.panel() instanceof CatalogBrowser && Phone.layer() == null);
            assertEquals("Loud; Sunny Side; ", SearchTest.titles(SearchTest.rows()));
        } finally {
            Phone.admin("lengths?on=0");
        }
    }

    @Test
    public void g_aSongsDetailsWithoutTheServerCloseTheWaitAndTheirTimer() throws Exception {
        Phone.select("Loud");
        Phone.waitFor("the songs", () -> Phone.panel() instanceof SongListScreen && Phone.layer() == null);
        Phone.stopServer();
        Set<Thread> before = StartTest.timers();
        try {
            Phone.select("Loud and Clear");
            Phone.waitFor("the wait to close", () -> Phone.layer() == null);
            assertTrue(Phone.panel() instanceof SongListScreen);
            Phone.waitFor("the request's timer to stop", () -> before.containsAll(StartTest.timers()));
        } finally {
            Phone.startServer();
        }
    }

    @Test
    public void h_aCompilationListsItsSongsWithTheirArtists() throws Exception {
        for (int i = 0; i < 10 && !(Phone.panel() instanceof CatalogRootScreen); i++) {
            Phone.dismiss();
            Phone.command(ResourceStrings.getString(27));
            Thread.sleep(500);
        }
        Phone.select("Featured albums");
        Phone.waitFor("the featured albums", () -> Phone.panel() instanceof FeaturedAlbumsScreen3 && Phone.layer() == null);
        Phone.select("Summer Hits");
        Phone.waitFor("the songs", () -> Phone.panel() instanceof SongListScreen && "Summer Hits".equals(Phone.title()));
        assertEquals("Anna Bright|Miles Tone|", shown());
    }
}
