package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

/** Jobs 41 and 40: upload a clip from the card, then my channel lists it and removes it; the files on the card to choose from. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
        File video = new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/Video");
        video.mkdirs();
        byte[] clip = new byte[3000];
        clip[4] = 'f';
        clip[5] = 't';
        clip[6] = 'y';
        clip[7] = 'p';
        Files.write(new File(video, "beach.3gp").toPath(), clip);
        File picture = new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/Picture");
        picture.mkdirs();
        Files.copy(UploadTest.class.getResourceAsStream("/catalog_image.png"), new File(picture, "holiday.png").toPath());
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    private static void fill(String field, String text) throws Exception {
        Phone.focus((ListItem2) Phone.field(Phone.panel(), field));
        Phone.type(text);
    }

    /** My own → Upload → a title → Upload: the files on the card to choose from. */
    private static void browse() throws Exception {
        MobilBoom.showDefaultTab();
        Phone.waitFor("the main menu", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getCurrentScreen());
        Phone.leftArrow();
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
        Phone.select(s(301));
        Phone.waitForPanelTitled(s(311));
        fill("titleField", "Holiday");
        Phone.command(s(181));
        Phone.waitFor("the files on the card", () -> Phone.text().contains("beach.3gp"));
    }

    /** Back from the files to the upload form, and Back from it ends the upload. */
    private static void leave() throws Exception {
        Phone.command(s(27));
        Phone.waitForPanelTitled(s(311));
        Phone.command(s(27));
        Phone.waitFor("no upload", () -> Phone.field(StoreController.getInstance(), "uploadTask") == null);
    }

    /** The files of this folder of the card that the phone holds open. */
    private static Vector<String> openFiles(String folder) throws Exception {
        Vector<String> open = new Vector<String>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                if (target.contains(folder)) {
                    open.add(target);
                }
            } catch (java.io.IOException e) {
                // the descriptor closed while listing
            }
        }
        return open;
    }

    @Test
    public void a_uploadsAClipFromTheCard() throws Exception {
        Phone.leftArrow();
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
        Phone.select(s(301));
        Phone.waitForPanelTitled(s(157));
        fill("username", "alice");
        fill("password", "alice1");
        Phone.select(s(286));
        Phone.waitForPanelTitled(s(311));
        fill("titleField", "Beach day");
        fill("descriptionField", "beach summer");
        Phone.command(s(181));
        Phone.waitFor("the clip on the card", () -> Phone.text().contains("beach.3gp"));
        Phone.select("beach.3gp");
        Phone.waitFor("the question", () -> Phone.layer() != null);
        Phone.command(s(320));
        Phone.waitForPopup(s(302));
        Phone.waitFor("the upload", () -> Phone.admin("dump?kind=item").contains("title=Beach day\ttype=video\text=3gp\tsize=3000\tuser=alice\ttags=beach summer"));
        Phone.waitForPopup(s(310));
    }

    @Test
    public void b_myChannelListsTheUploadAndRemovesIt() throws Exception {
        Phone.dismiss();
        Phone.select(s(176));
        Phone.waitForPanelTitled(s(176));
        Phone.waitFor("my uploads", () -> Phone.text().equals("Beach day\nSunset over the bay\nCity lights\nMountain lake\n"));
        Phone.select("Beach day");
        Phone.waitFor("the details", () -> Phone.panel() instanceof ItemDetailsScreen);
        Phone.command(s(196));
        Phone.waitFor("the options", () -> Phone.layer() instanceof CommandListScreen);
        Phone.select(s(69));
        Phone.waitFor("the question", () -> Phone.layer() != null);
        Phone.command(s(320));
        Phone.waitFor("my uploads again", () -> Phone.text().equals("Sunset over the bay\nCity lights\nMountain lake\n"));
        assertTrue(Phone.admin("dump?kind=item").contains("title=Beach day\ttype=video\text=3gp\tsize=3000\tuser=alice\ttags=beach summer"));
        assertTrue(Phone.admin("dump?kind=item").contains("uploaded=1\tretired=1"));
    }

    /** Refresh makes the picture's preview again and lists it; neither the picture nor its preview is left open. */
    @Test
    public void c_picturePreviewsLeaveNoFileOpen() throws Exception {
        browse();
        Phone.command(s(196));
        Phone.select(s(225));
        Phone.waitFor("the files again", () -> Phone.text().contains("holiday.png") && Phone.layer() == null);
        assertEquals("[]", openFiles("e:/Picture").toString());
        leave();
    }

    /** A phone that gave no file access at start (mode 0) offers View alone in the browser's Options. */
    @Test
    public void d_optionsWithoutFileAccessHoldView() throws Exception {
        SettingsManager.defaultMode = 0;
        try {
            browse();
            Phone.command(s(196));
            Phone.waitFor("the options", () -> Phone.layer() instanceof CommandListScreen);
            assertEquals(1, Phone.layer().getItemCount());
            assertEquals(s(314), Phone.focused());
            Phone.command(s(27));
            leave();
        } finally {
            SettingsManager.defaultMode = 1;
        }
    }

    /** View shows the picture from the card and leaves its file closed. */
    @Test
    public void e_viewedPictureIsLeftClosed() throws Exception {
        browse();
        Phone.focus("holiday.png");
        Phone.command(s(196));
        Phone.select(s(314));
        Display d = Display.getDisplay(MobilBoom.getInstance());
        Phone.waitFor("the picture", () -> d.getCurrent() instanceof ImagePreview && Phone.field(d.getCurrent(), "image") != null);
        assertEquals("[]", openFiles("e:/Picture").toString());
    }
}
