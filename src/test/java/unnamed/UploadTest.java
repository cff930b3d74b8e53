package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 41 and 40: upload a clip from the card, then my channel lists it and removes it. */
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
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    private static void fill(String field, String text) throws Exception {
        Phone.focus((ListItem2) Phone.field(Phone.panel(), field));
        Phone.type(text);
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
        fill("hostField", "Beach day");
        fill("portField", "beach summer");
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
}
