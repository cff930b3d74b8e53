package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.microemu.cldc.sms.Connection;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 13-17 and 39: download an item, favourites, votes, comments, the avatar, my favourites. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
        Phone.waitFor("the featured items", () -> Phone.text().contains("Concert highlights"));
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    private static void open(String row) throws Exception {
        Phone.select(row);
        Phone.waitFor("the details of " + row, () -> Phone.panel() instanceof ItemDetailsScreen
                && Phone.text().contains(row + "\n"));
    }

    /** Options, then the menu entry that reads so. */
    private static void option(String entry) throws Exception {
        Phone.dismiss();
        Phone.command(s(196));
        Phone.waitFor("the options", () -> Phone.layer() instanceof CommandListScreen);
        Phone.select(entry);
    }

    private static void back() throws Exception {
        Phone.dismiss();
        Phone.command(s(27));
    }

    @Test
    public void a_downloadsAFreeVideoToTheCard() throws Exception {
        open("Sunset over the bay");
        Phone.select(s(116));
        Phone.waitFor("the question", () -> Phone.layer() != null);
        Phone.command(s(320));
        Phone.waitForPopup(s(113));
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/other/Sunset over the bay.3gp");
        Phone.waitFor("the file", () -> file.length() == 40000);
        Phone.waitFor("the question to open the downloads", () -> Phone.layer() != null);
        Phone.command(s(185));
    }

    @Test
    public void b_favouritesAndVotesNeedALogin() throws Exception {
        Phone.dismiss();
        option(s(6));
        Phone.waitForPopup(s(134));
        option(s(320));
        Phone.waitForPopup(s(134));
        String favs = Phone.admin("dump?kind=fav");
        assertFalse(favs, favs.contains("user=alice\titem=101"));
        assertEquals("", Phone.admin("dump?kind=itemvote"));
    }

    @Test
    public void c_logsInAndListsMyFavourites() throws Exception {
        back();
        Phone.waitFor("the main screen", () -> Phone.text().contains("City lights"));
        Phone.leftArrow();
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
        Phone.select(s(94));
        Phone.waitForPanelTitled(s(157));
        Phone.focus((ListItem2) Phone.field(Phone.panel(), "username"));
        Phone.type("alice");
        Phone.focus((ListItem2) Phone.field(Phone.panel(), "password"));
        Phone.type("alice1");
        Phone.select(s(286));
        Phone.waitForPanelTitled(s(94));
        Phone.waitFor("my favourites", () -> Phone.text().equals("Cat on the piano\nSkateboard fail\n"));
    }

    @Test
    public void d_addsAnItemToMyFavourites() throws Exception {
        Phone.command(s(27));
        Phone.waitForPanelTitled(s(157));
        Phone.command(s(27));
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
        Phone.rightArrow();
        Phone.waitFor("the main screen", () -> Phone.text().contains("City lights"));
        open("Sunset over the bay");
        option(s(6));
        Phone.waitForPopup(s(90));
        assertTrue(Phone.admin("dump?kind=fav").contains("user=alice\titem=101"));
    }

    @Test
    public void e_votesOnceForAnotherMembersItem() throws Exception {
        option(s(320));
        Phone.waitForPopup(s(251));
        back();
        open("Cat on the piano");
        option(s(320));
        Phone.waitForPopup(s(317));
        option(s(320));
        Phone.waitForPopup(s(78));
        assertEquals("item=102\tvoter=user:alice\n", Phone.admin("dump?kind=itemvote"));
        assertTrue(Phone.admin("dump?kind=item").contains("title=Cat on the piano\ttype=video\text=3gp\tsize=52000\tuser=bob\tdate=2024-05-16 09:10\ttags=cat funny music\tduration=18\tviews=40\thits=10"));
    }

    @Test
    public void f_commentsOnAnItemToItsUploader() throws Exception {
        Phone.waitFor("the details", () -> Phone.panel() instanceof ItemDetailsScreen);
        option(s(334));
        Phone.waitForPanelTitled(s(253));
        Phone.focus((ListItem2) Phone.field(Phone.panel(), "bodyField"));
        Phone.type("Lovely tune");
        Phone.command(s(148));
        Phone.waitForPopup(s(170));
        String messages = Phone.admin("dump?kind=message");
        assertTrue(messages, messages.contains("to=bob") && messages.contains("item=102") && messages.contains("Lovely tune"));
    }

    @Test
    public void g_setsAPictureAsMyAvatar() throws Exception {
        for (int i = 0; i < 4 && !Phone.text().contains("City lights"); i++) {
            back();
        }
        open("City lights");
        option(s(257));
        Phone.waitForPopup(s(322));
        assertTrue(Phone.admin("dump?kind=user").contains("nick=alice\tpass=alice1\tvimei=V9001"));
        assertTrue(Phone.admin("dump?kind=user").contains("rating=3\tavatar=103"));
    }

    @Test
    public void h_removesAnItemFromMyFavourites() throws Exception {
        back();
        Phone.leftArrow();
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
        Phone.select(s(94));
        Phone.waitForPanelTitled(s(94));
        Phone.waitFor("my favourites", () -> Phone.text().equals("Cat on the piano\nSkateboard fail\nSunset over the bay\n"));
        open("Sunset over the bay");
        option(s(93));
        Phone.waitFor("the question", () -> Phone.layer() != null);
        Phone.command(s(320));
        Phone.waitFor("the list again", () -> Phone.text().equals("Cat on the piano\nSkateboard fail\n"));
        assertEquals("user=alice\titem=102\nuser=alice\titem=105\nuser=bob\titem=101\n", Phone.admin("dump?kind=fav"));
    }

    @Test
    public void i_buysAPaidVideoBySmsAndGetsNoFileUnpaid() throws Exception {
        java.util.Vector<Throwable> uncaught = new java.util.Vector<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        back();
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
        Phone.rightArrow();
        Phone.waitFor("the main screen", () -> Phone.text().contains("Concert highlights"));
        open("Concert highlights");
        Phone.select(s(40));
        Phone.waitFor("the price", () -> Phone.layer() != null);
        Phone.left();
        Phone.waitForPopup(s(113));
        assertTrue(Phone.admin("purchases"), Phone.admin("purchases").contains("item=104\tcontenttype=5\tmapid=1\tprice=0.99\tpaid=0"));
        assertTrue(Connection.SENT.toString(), Connection.SENT.lastElement().startsWith("sms://17100: "));
        Phone.waitFor("the download to wait for payment", () -> Ed2kDownloadTest.task("Concert highlights").getState() == 4);
        assertFalse(new File(System.getProperty("user.home"), ".microemulator/filesystem/e:/other/Concert highlights.3gp").exists());
        Phone.waitFor("the link request to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(st -> java.util.Arrays.stream(st).anyMatch(f -> f.getClassName().equals(DownloadLinkTask.class.getName()))));
        assertEquals("[]", uncaught.toString());
    }
}
