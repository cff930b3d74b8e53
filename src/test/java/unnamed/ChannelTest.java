package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.MobilBoom;

/** Jobs 9-12: the featured channel, channels (with the adult gate), an item's details, watching. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChannelTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    private static void open(String row) throws Exception {
        Phone.select(row);
        Phone.waitFor("the details of " + row, () -> Phone.panel() instanceof ItemDetailsScreen
                && Phone.text().contains(row + "\n"));
    }

    private static Object current() {
        return Display.getDisplay(MobilBoom.getInstance()).getCurrent();
    }

    @Test
    public void a_mainScreenListsTheFeaturedChannelNewestFirst() throws Exception {
        Phone.waitFor("the featured items", () -> Phone.text().contains("Concert highlights"));
        assertEquals("Sunset over the bay\nCat on the piano\nCity lights\nConcert highlights\n", Phone.text());
    }

    @Test
    public void b_detailsShowTheItemAndATagSearchesForIt() throws Exception {
        open("Cat on the piano");
        String details = Phone.text();
        assertTrue(details, details.contains(s(306) + ": |bob\n"));
        assertTrue(details, details.contains(s(219) + ": 9\n"));
        assertTrue(details, details.contains(s(291) + ": |cat|funny|music\n"));
        Phone.select("music");
        Phone.waitForPanelTitled(s(0) + "music");
        Phone.waitFor("the results", () -> Phone.text().contains("Cat on the piano"));
        assertEquals("Cat on the piano\nConcert highlights\nGarage band rehearsal\n", Phone.text());
        Phone.command(s(27));
        Phone.waitFor("the details", () -> Phone.panel() instanceof ItemDetailsScreen);
        Phone.command(s(27));
        Phone.waitFor("the main screen", () -> Phone.text().contains("City lights"));
    }

    @Test
    public void c_viewsAPictureOnline() throws Exception {
        open("City lights");
        Phone.select(s(314));
        Phone.waitFor("the picture", () -> current() instanceof ImagePreview && Phone.field(current(), "image") != null);
        assertTrue(Phone.admin("dump?kind=item").contains("id=103\tchannel=1\ttitle=City lights\ttype=picture\text=jpg\tsize=9000\tuser=alice\tdate=2024-05-15 21:00\ttags=city night\tviews=8"));
        ((ImagePreview) current()).keyPressed(Phone.canvas().getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        Phone.waitFor("the details again", () -> current() == Phone.canvas() && Phone.panel() instanceof ItemDetailsScreen);
        Phone.command(s(27));
    }

    @Test
    public void d_channelsOpenAndTheAdultChannelAsksFirst() throws Exception {
        Phone.waitFor("the main screen", () -> Phone.text().contains("City lights"));
        Phone.rightArrow();
        Phone.waitFor("the channels", () -> Phone.text().contains("Adults only"));
        assertEquals("Featured\nFunny\nMusic videos\nPhotos\nAdults only\n", Phone.text());
        Phone.select("Funny");
        Phone.waitForPanelTitled("Funny");
        Phone.waitFor("the channel's items", () -> Phone.text().equals("Skateboard fail\nDancing dog\n"));

        Phone.rightArrow();
        Phone.waitFor("the channels", () -> Phone.text().contains("Adults only"));
        Phone.select("Adults only");
        Phone.waitFor("the question", () -> Phone.layer() != null);
        Phone.command(s(185));
        Phone.waitFor("the answer", () -> Phone.layer() == null);
        assertNull(RmsStore.getInstance().loadAdultDisclaimer());
        assertTrue(Phone.text().contains("Adults only"));
        Phone.select("Adults only");
        Phone.waitFor("the question", () -> Phone.layer() != null);
        Phone.command(s(320));
        Phone.waitForPanelTitled("Adults only");
        Phone.waitFor("the channel's items", () -> Phone.text().equals("Late night show\n"));
        assertEquals("Yes", RmsStore.getInstance().loadAdultDisclaimer());
    }

    @Test
    public void e_payPerViewRegistersAnUnpaidPurchaseBeforePlaying() throws Exception {
        open("Late night show");
        assertTrue(Phone.text().contains(s(216) + ": 0.99\n"));
        Phone.select(s(314));
        Phone.waitFor("the price question", () -> Phone.layer() != null);
        Phone.command(s(320));
        Phone.waitFor("the player choice", () -> Phone.layer() instanceof CommandListScreen && s(126).equals(Phone.focused()));
        String purchases = Phone.admin("purchases");
        assertTrue(purchases, purchases.contains("item=110") && !purchases.contains("paid=1"));
    }
}
