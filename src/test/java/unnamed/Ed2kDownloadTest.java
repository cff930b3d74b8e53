package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 28: download a file found on the P2P network, through the proxy's p2http.pl parts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Ed2kDownloadTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    static File phoneFile(String name) {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/other/" + name);
    }

    /** Search result row → Options → Details → Download; leaves the question the app asks on top. */
    static void askToDownload(int tab, String term, String name) throws Exception {
        SearchTest.search(tab, term);
        Phone.focus(name);
        Phone.command(ResourceStrings.getString(196));
        Phone.select(ResourceStrings.getString(115));
        Phone.waitFor("the file's details", () -> Phone.panel() instanceof Ed2kDetailsScreen);
        Phone.select(ResourceStrings.getString(116));
        Phone.waitFor("the question", () -> Phone.layer() != null);
    }

    static String question() {
        return ((ImageTextPanel) Phone.layer().getItem(0)).getText();
    }

    static DownloadTask task(String name) {
        Vector<?>[] lists = {DownloadQueue.getActiveList(DownloadQueue.getInstance()),
                DownloadQueue.getWaitingList(DownloadQueue.getInstance()), DownloadQueue.getDoneList(DownloadQueue.getInstance())};
        for (Vector<?> l : lists) {
            for (Object o : l) {
                if (((DownloadTask) o).getItemName().equals(name)) {
                    return (DownloadTask) o;
                }
            }
        }
        return null;
    }

    /** The file as the proxy serves it, part by part (the data packet's body after its 10-byte head). */
    static byte[] fromProxy(String hash, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = 0; b < size; b += 153600) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.port + "/cgi-bin/p2http.pl")
                    .openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setRequestProperty("X-HASH", hash);
            c.setRequestProperty("Range", "bytes=" + b + "-" + (b + 153600));
            InputStream in = c.getInputStream();
            byte[] all = new byte[c.getContentLength()];
            for (int n = 0; n < all.length;) {
                n += in.read(all, n, all.length - n);
            }
            out.write(all, 10, all.length - 10);
        }
        return out.toByteArray();
    }

    @Test
    public void a_videoFromThePeersLandsInThePhonesFiles() throws Exception {
        askToDownload(0, "timelapse", "Sunset timelapse.mp4");
        assertEquals(ResourceStrings.getString(58) + ResourceStrings.getString(57), question());
        Phone.left();
        Phone.waitForPopup(ResourceStrings.getString(113));
        Phone.waitFor("the download", () -> task("Sunset timelapse.mp4") != null && task("Sunset timelapse.mp4").getState() == 2);
        assertArrayEquals(fromProxy("0f1e2d3c4b5a69788796a5b4c3d2e1f0", 250000),
                Files.readAllBytes(phoneFile("Sunset timelapse.mp4").toPath()));
        String log = Phone.admin("dump?kind=log");
        assertTrue(log, log.contains("Sunset"));
    }

    @Test
    public void b_queuedAndCopyrightAnswersAreShown() throws Exception {
        askToDownload(0, "cats", "Funny cats.3gp");
        Phone.left();
        Phone.waitFor("the queued answer", () -> task("Funny cats.3gp") != null && task("Funny cats.3gp").getState() == 4);
        assertEquals("28%", task("Funny cats.3gp").getProgressText());
        assertFalse(phoneFile("Funny cats.3gp").exists());

        askToDownload(1, "loud", "The Amps - Loud and Clear.mp3");
        Phone.left();
        Phone.waitFor("the song the file is", () -> Phone.panel() instanceof SongMenu);
        assertEquals(6, task("The Amps - Loud and Clear.mp3").getState());
    }

    @Test
    public void c_adultPictureNeedsConsent() throws Exception {
        askToDownload(2, "beach", "Beach party.jpg");
        assertEquals(ResourceStrings.getString(194), question());
        Phone.right();
        Thread.sleep(1000);
        assertEquals(null, task("Beach party.jpg"));
    }

    @Test
    public void d_redirectedDownloadEndsItsFirstPartRequest() throws Exception {
        askToDownload(0, "skyline", "Skyline drive.3gp");
        Phone.left();
        Phone.waitFor("the download from the other proxy", () -> task("Skyline drive.3gp") != null && task("Skyline drive.3gp").getState() == 2);
        Phone.waitFor("no part request left reading", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(st -> java.util.Arrays.stream(st).anyMatch(f -> f.getMethodName().equals("readPackets"))));
        assertEquals(90000, phoneFile("Skyline drive.3gp").length());
    }

    @Test
    public void e_queuedAnswerWithALongMessageIsRead() throws Exception {
        askToDownload(1, "harbour", "Harbour Lights (live).mp3");
        Phone.left();
        Phone.waitFor("the queued answer", () -> task("Harbour Lights (live).mp3") != null
                && task("Harbour Lights (live).mp3").getState() == 4);
        assertEquals("42%", task("Harbour Lights (live).mp3").getProgressText());
    }
}
