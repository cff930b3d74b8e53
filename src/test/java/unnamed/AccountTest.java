package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.SettingsManager;

/** Jobs 5-8 and 42: create an account, log out, recover a password, log in, the counters on "My own". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    /** Menu, then the "My own" tile. */
    private static void myOwn() throws Exception {
        Phone.command(s(167));
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        Phone.fire();
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
    }

    /** Focuses the text field held in the panel's field of this name and types into it. */
    private static void fill(String field, String text) throws Exception {
        ListItem2 item = (ListItem2) Phone.field(Phone.panel(), field);
        Phone.focus(item);
        Phone.type(text);
    }

    private static String counters() {
        StringBuilder b = new StringBuilder();
        for (Object row : (Object[]) Phone.field(MainMenu.getInstance(), "menuItems")) {
            b.append(Phone.field(row, "suffix"));
        }
        return b.toString();
    }

    private static void openLogin() throws Exception {
        Phone.select(s(177));
        Phone.waitForPanelTitled(s(157));
    }

    @Test
    public void a_createsAnAccountAndOpensItsProfile() throws Exception {
        myOwn();
        openLogin();
        Phone.select(s(227));
        Phone.waitForPanelTitled(s(227));
        fill("nickField", "newbie");
        fill("passField", "secret");
        fill("confirmField", "secret");
        Phone.command(s(286));
        Phone.waitForPanelTitled("newbie's details");
        assertTrue(Phone.admin("dump?kind=user").contains("nick=newbie\tpass=secret"));
        assertEquals("newbie", RmsStore.getInstance().loadNick());
        assertTrue(Phone.admin("dump?kind=user").contains("vimei=" + SettingsManager.getInstance().getDeviceId()));
    }

    @Test
    public void b_logsOutFromTheMenuGridsOptions() throws Exception {
        Phone.command(s(27));
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
        Phone.command(s(167));
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        Phone.command(s(196));
        Phone.select(s(160));
        Phone.waitForPopup(s(158));
        assertNull(RmsStore.getInstance().loadNick());
        assertNull(SettingsManager.getInstance().getDeviceId());
        Phone.dismiss();
        Phone.fire();
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
    }

    @Test
    public void c_sendsAForgottenPassword() throws Exception {
        openLogin();
        fill("username", "alice");
        Phone.select(s(112));
        Phone.waitForPopup(s(273));
        assertEquals(null, Phone.layer());
        assertTrue(Phone.admin("dump?kind=passwordreminder").contains("nick=alice"));
    }

    @Test
    public void d_refusedLoginAndRecoveryShowTheServersAnswer() throws Exception {
        Phone.dismiss();
        fill("username", "nobody");
        Phone.select(s(112));
        Phone.waitForPopup(s(111));
        assertNull(Phone.layer());
        Phone.dismiss();
        fill("username", "alice");
        fill("password", "wrong");
        Phone.select(s(286));
        Phone.waitForPopup(s(198));
        assertNull(RmsStore.getInstance().loadNick());
    }

    @Test
    public void e_registrationKeepsItsRules() throws Exception {
        Phone.dismiss();
        Phone.select(s(227));
        Phone.waitForPanelTitled(s(227));
        fill("nickField", "alice");
        fill("passField", "abcd");
        fill("confirmField", "abce");
        Phone.command(s(286));
        Phone.waitForPopup(s(199));
        Phone.dismiss();
        fill("confirmField", "abcd");
        Phone.command(s(286));
        Phone.waitForPopup(s(309));
        Phone.dismiss();
        fill("nickField", "abc");
        Phone.command(s(286));
        Phone.waitForPopup(s(270));
        Phone.dismiss();
        Phone.command(s(27));
        Phone.waitForPanelTitled(s(157));
    }

    @Test
    public void f_logsInAndOpensMyProfile() throws Exception {
        fill("password", "alice1");
        Phone.select(s(286));
        Phone.waitForPanelTitled("alice's details");
        assertEquals("alice", RmsStore.getInstance().loadNick());
        assertEquals("V9001", SettingsManager.getInstance().getDeviceId());
    }

    @Test
    public void g_myOwnShowsMyCounters() throws Exception {
        Phone.command(s(27));
        myOwn();
        // My channel, Friend of, My friends, Friends' channels, Favorites
        Phone.waitFor("the counters", () -> counters().equals(" (3) (2) (2) (5) (2)"));

    }
}
