package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.MobilBoom;

/** Jobs 19 and 20: the downloads queue (view, details, delete, kept over a restart) and playing a stored file. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
        download(2, "city", "City night.png");
        download(3, "riff", "Rock Riff.mid");
    }

    static void download(int tab, String term, String name) throws Exception {
        Ed2kDownloadTest.askToDownload(tab, term, name);
        Phone.left();
        Phone.waitFor(name, () -> Ed2kDownloadTest.task(name) != null && Ed2kDownloadTest.task(name).getState() == 2);
    }

    /** Menu → Downloads (tile 5). */
    static void openDownloads() throws Exception {
        for (int i = 0; i < 5 && Phone.panel() != MenuGrid.getInstance(); i++) {
            Phone.right();
            Thread.sleep(500);
        }
        GridMenu grid = (GridMenu) Phone.panel().getItem(0);
        while (grid.getSelectedIndex() < 3) {
            Phone.down();
        }
        while (grid.getSelectedIndex() < 5) {
            Phone.rightArrow();
        }
        Phone.fire();
        Phone.waitFor("the downloads", () -> Phone.panel() == DownloadsTab.getInstance().getActiveScreen());
    }

    static void option(String file, int label) {
        Phone.focus(file);
        Phone.command(ResourceStrings.getString(196));
        Phone.select(ResourceStrings.getString(label));
    }

    /** The phone's player takes no MIDI: one error, which the player's failed start does not cover with a second. */
    @Test
    public void a_playerRefusingAStoredFileShowsOneError() throws Exception {
        openDownloads();
        option("Rock Riff.mid", 206);
        Phone.waitForPopup("Unknown error occured during file playing");
        Thread.sleep(1000);
        assertTrue(Phone.popup().startsWith("Unknown error occured during file playing"));
    }

    @Test
    public void a_queueShowsDetailsAndDeletes() throws Exception {
        openDownloads();
        Phone.command(ResourceStrings.getString(196));
        Phone.command(ResourceStrings.getString(27)); // Back leaves the Options menu
        assertNull(Phone.layer());
        option("City night.png", 115);
        Phone.waitFor("the file's details", () -> Phone.panel() instanceof Ed2kDetailsScreen);
        assertEquals(ResourceStrings.getString(267) + " 19.5 " + ResourceStrings.getString(152),
                ((ImageTextPanel) Phone.panel().getItem(4)).getText());
        openDownloads();
        option("Rock Riff.mid", 69);
        assertEquals(ResourceStrings.getString(70), Ed2kDownloadTest.question());
        Phone.left();
        Phone.waitFor("the file to go", () -> Ed2kDownloadTest.task("Rock Riff.mid") == null
                && !Ed2kDownloadTest.phoneFile("Rock Riff.mid").exists());
        Phone.focus("City night.png");
        assertTrue(Ed2kDownloadTest.phoneFile("City night.png").exists());
    }

    @Test
    public void b_storedPictureIsShown() throws Exception {
        openDownloads();
        option("City night.png", 314);
        Display d = Display.getDisplay(MobilBoom.getInstance());
        Phone.waitFor("the picture", () -> d.getCurrent() instanceof ImagePreview
                && Phone.field(d.getCurrent(), "image") != null);
    }

    @Test
    public void c_storedQueueIsReadBackAtStart() throws Exception {
        DownloadQueue restarted = new DownloadQueue();
        restarted.loadFiles();
        assertEquals(1, DownloadQueue.getDoneList(restarted).size());
        DownloadTask t = (DownloadTask) DownloadQueue.getDoneList(restarted).elementAt(0);
        assertEquals("City night.png", t.getItemName());
        assertEquals(2, t.getState());
        assertEquals("5a5a5a5a5a5a5a5a5a5a5a5a5a5a5a5a", t.getHash());
        assertTrue(restarted.hasDownloadFor(Ed2kDownloadTest.task("City night.png").getSource()));
    }
}
