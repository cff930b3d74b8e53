package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

/** Jobs 49-52 (settings, support, feedback, exit) and the menu grid as a hub, on one phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    /** From anywhere: back to the main menu, then Menu opens the grid. */
    private static void grid() throws Exception {
        settle();
        if (Phone.popup() != null) {
            Phone.fire(); // a key closes the notice
        }
        if (Phone.panel() != MenuGrid.getInstance()) {
            MobilBoom.showDefaultTab();
            Phone.waitFor("the main menu", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getCurrentScreen());
            Phone.command("Menu");
        }
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance() && Phone.layer() == null);
        settle();
    }

    /** Waits for the screen's slide to end: the phone ignores keys until then. */
    private static void settle() throws Exception {
        Phone.waitFor("the slide to end", () -> Phone.field(Phone.canvas(), "transitionImage") == null);
    }

    private static void shown(String title) throws Exception {
        Phone.waitForPanelTitled(title);
        settle();
    }

    /** The grid's Options menu, then the row that reads so. */
    private static void option(String row) throws Exception {
        grid();
        Phone.command("Options");
        settle();
        Phone.select(row);
    }

    /** Moves the grid's focus to tile i with the arrow keys, then presses fire. */
    private static void tile(int i) throws Exception {
        grid();
        GridMenu g = (GridMenu) MenuGrid.getInstance().getSelectedItem();
        while (g.getSelectedIndex() / 3 < i / 3) {
            Phone.down();
        }
        while (g.getSelectedIndex() / 3 > i / 3) {
            Phone.up();
        }
        while (g.getSelectedIndex() != i) {
            Phone.rightArrow();
        }
        Phone.fire();
    }

    @Test
    public void a_settingsSaveLanguageOrientationAndSms() throws Exception {
        option("Settings");
        shown("Settings");
        Phone.select("Other language");
        Phone.select("Upright");
        settle();
        Phone.select("Rotated right");
        Phone.select("Allow SMS");
        Phone.command("OK");
        Phone.waitForPopup("Changes take effect after restart");
        assertSame(MenuGrid.getInstance(), Phone.panel());
        assertEquals("Other language", SettingsManager.getInstance().getLanguage());
        RecordStore files = RecordStore.openRecordStore("FILES_INFO", false);
        assertEquals("2", new String(files.getRecord(9)));
        assertEquals("0", new String(files.getRecord(10)));
        files.closeRecordStore();
        String imei = SettingsManager.getInstance().getRegistrationId();
        Phone.waitFor("the server's SMS flag", () -> Phone.admin("dump?kind=device").contains("imei=" + imei + "\tsmsnotification=0"));
    }

    @Test
    public void b_supportRequestReachesTheServer() throws Exception {
        option("Support");
        shown("Support");
        Phone.focus("Phone:");
        Phone.type("5550100");
        Phone.focus("E-mail:");
        Phone.type("me@example.com");
        Phone.focus("Comment:");
        Phone.type("No sound");
        Phone.command("Options");
        settle();
        Phone.select("Send");
        Phone.waitForPopup("Your request has been sent");
        String support = Phone.admin("dump?kind=support");
        assertTrue(support, support.contains("phone=5550100\temail=me@example.com\tcomment=No sound"));
    }

    @Test
    public void c_feedbackReachesTheServer() throws Exception {
        option("Feedback");
        shown("Feedback");
        Phone.focus("");
        Phone.type("Great app");
        Phone.command("OK");
        Phone.waitForPopup("Message sent");
        Phone.waitFor("the feedback on the server", () -> Phone.admin("dump?kind=feedback").contains("comment=Great app"));
    }

    @Test
    public void d_emptyFieldsSendNothing() throws Exception {
        option("Support");
        shown("Support");
        Phone.focus("Phone:");
        Phone.type("");
        Phone.command("Options");
        settle();
        Phone.select("Send");
        Phone.waitForPopup("Please fill in all fields");
        option("Feedback");
        shown("Feedback");
        Phone.command("OK");
        Phone.waitForPopup("Please enter a message");
        assertEquals(1, Phone.admin("dump?kind=support").split("\n").length);
        assertEquals(1, Phone.admin("dump?kind=feedback").split("\n").length);
    }

    @Test
    public void e_gridTilesOpenTheirScreens() throws Exception {
        ParentProvider tabs = MainMenu.getTabManager(MainMenu.getInstance());
        for (int i = 0; i < 3; i++) {
            tile(i);
            int tab = i;
            Phone.waitFor("main menu tab " + i, () -> tabs.getCurrentScreen() == tabs.getTab(tab) && Phone.panel() instanceof TabbedScreen);
        }
        tile(3);
        Phone.waitFor("the inbox", () -> Phone.panel() instanceof MessageInbox);
        tile(4);
        ParentProvider search = (ParentProvider) Phone.field(CountryScreen.getInstance(), "tabbedPane");
        Phone.waitFor("the search", () -> Phone.panel() == search.getCurrentScreen());
        tile(5);
        shown("Downloads");
        tile(6);
        Phone.waitFor("the music catalogue", () -> Phone.panel() instanceof CatalogRootScreen);
        tile(7);
        Phone.waitFor("the ringtones", () -> Phone.panel() instanceof RingtoneForm);
        tile(8);
        Phone.waitFor("the no-credit alert", () -> Phone.layer() != null
                && "You have no free songs left".equals(((ImageTextPanel) Phone.layer().items.elementAt(0)).getText()));
        Phone.command("No");
    }

    @Test
    public void f_offlineGridRefusesNetworkTiles() throws Exception {
        SettingsManager.goOffline(); // as after a failed AppEntry
        try {
            for (int i : new int[] {4, 6, 7, 8}) {
                tile(i);
                Phone.waitForPopup("Not available offline");
                assertSame(MenuGrid.getInstance(), Phone.panel());
            }
            option("Support");
            Phone.waitForPopup("Not available offline");
            assertSame(MenuGrid.getInstance(), Phone.panel());
            Phone.right(); // closes the Options menu
            tile(5);
            shown("Downloads");
        } finally {
            SettingsManager.goOnline();
        }
    }

    @Test
    public void g_smsOnlyChangeSavesWithoutTheRestartNotice() throws Exception {
        option("Settings");
        shown("Settings");
        Phone.select("Allow SMS");
        Phone.command("OK");
        String imei = SettingsManager.getInstance().getRegistrationId();
        Phone.waitFor("the server's SMS flag", () -> Phone.admin("dump?kind=device").contains("imei=" + imei + "\tsmsnotification=2"));
        assertSame(MenuGrid.getInstance(), Phone.panel());
        assertNull(Phone.popup());
    }

    /** Down from the last row (Allow SMS) leaves no row chosen; fire then changes nothing. */
    @Test
    public void h_fireBelowTheLastRowChangesNothing() throws Exception {
        option("Settings");
        shown("Settings");
        Phone.focus("Allow SMS");
        MediaListItem sms = (MediaListItem) Phone.field(Phone.panel(), "smsBox");
        boolean allowed = sms.isMarked();
        Phone.down();
        assertNull(Phone.focused());
        Phone.fire();
        assertEquals(allowed, sms.isMarked());
        Phone.up();
        assertEquals("Allow SMS", Phone.focused());
    }

    @Test
    public void y_supportWithoutTheServerSaysItFailed() throws Exception {
        Phone.stopServer();
        try {
            option("Support");
            shown("Support");
            for (String field : new String[] {"Phone:", "E-mail:", "Comment:"}) {
                Phone.focus(field);
                Phone.type("1");
            }
            Phone.command("Options");
            settle();
            Phone.select("Send");
            Phone.waitForPopup("Can't send the request");
        } finally {
            Phone.startServer();
        }
    }

    @Test
    public void z_exitAsksThenCloses() throws Exception {
        grid();
        Phone.command("Back");
        Phone.waitFor("the main menu", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getCurrentScreen());
        settle();
        Phone.command("Exit");
        Phone.waitFor("the exit question", () -> Phone.layer() != null);
        settle();
        Phone.command("No");
        assertNull(Phone.layer());
        assertSame(MobilBoom.getInstance(), MIDletBridge.getCurrentMIDlet());
        Phone.command("Exit");
        settle();
        Phone.command("Yes");
        Phone.waitFor("the app to close", () -> MIDletBridge.getCurrentMIDlet() != MobilBoom.getInstance());
    }
}
