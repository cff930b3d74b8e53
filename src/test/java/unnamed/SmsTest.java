package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

/** Jobs 18 and 43: recommend an item by SMS, invite a friend by SMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    private static void fill(String field, String text) throws Exception {
        ListItem2 item = (ListItem2) Phone.field(Phone.panel(), field);
        for (int i = 0; i < 20 && Phone.panel().getSelectedItem() != item; i++) {
            Phone.down();
        }
        Phone.type(text);
    }

    private static void option(String label) throws Exception {
        Phone.command(s(196));
        Phone.select(label);
    }

    private static int bonus() {
        return Integer.parseInt(SettingsManager.getInstance().getBonusSongs());
    }

    @Test
    public void a_recommendsAnItemByTextMessage() throws Exception {
        Phone.waitFor("the featured channel", () -> Phone.focused() != null);
        Phone.fire();
        Phone.waitFor("the item's details", () -> Phone.panel() instanceof ItemDetailsScreen);
        long id = ((FeedItem) Phone.field(Phone.panel(), "item")).getId();
        int before = bonus();
        option(s(224));
        Phone.waitForPanelTitled(s(224));
        fill("phoneField", "+3584000002");
        option(s(5));
        Phone.waitForPanelTitled(s(224));
        option(s(148));
        Phone.waitFor("the thank-you alert", () -> Phone.layer() != null
                && ((ImageTextPanel) Phone.layer().getItem(0)).getText().startsWith(s(272)));
        assertTrue(Connection.SENT.contains("sms://+3584000002: Check this out: " + id));
        assertEquals(before + 5, bonus());
        Phone.waitFor("the recommendation on the server", () -> Phone.admin("dump?kind=message")
                .contains("to=bob\tfrom=\ttype=1\tct=5\titem=" + id));
    }

    @Test
    public void b_invitesAFriendByTextMessage() throws Exception {
        MobilBoom.showDefaultTab();
        Phone.waitFor("the main menu", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getCurrentScreen());
        Phone.command(s(167));
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        Phone.fire();
        Phone.select(s(149));
        Phone.waitForPanelTitled(s(149));
        int before = bonus();
        fill("numberField", "+3584000009");
        option("Add number");
        Phone.waitForPanelTitled(s(149));
        option(s(148));
        Phone.waitFor("the thank-you alert", () -> Phone.layer() != null
                && ((ImageTextPanel) Phone.layer().getItem(0)).getText().startsWith(s(272)));
        assertTrue(Connection.SENT.contains("sms://+3584000009: " + s(277)));
        assertEquals(before + 5, bonus());
        Phone.waitFor("the reports on the server", () -> Phone.admin("dump?kind=invite").contains("mobilenumbers=+3584000009;")
                && Phone.admin("dump?kind=log").contains("success=2\tphonenumber=+3584000009"));
    }
}
