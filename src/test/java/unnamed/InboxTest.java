package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dalnotia.peerbox.core.SettingsManager;

/** Jobs 44-48: the inbox, content in a message, reply, spam report, trivia; logged in as alice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
        Phone.command(s(167));
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        Phone.fire();
        Phone.select(s(177));
        Phone.waitForPanelTitled(s(157));
        fill("username", "alice");
        fill("password", "alice1");
        Phone.select(s(286));
        Phone.waitForPanelTitled("alice's details");
        Phone.command(s(27));
        Phone.select(s(171));
        Phone.waitFor("the inbox", () -> Phone.panel() == MessageInbox.getInstance());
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

    private static String subjects() {
        return String.valueOf(MessageInbox.getMessages(MessageInbox.getInstance()));
    }

    private static void inboxOption(String label) throws Exception {
        Phone.dismiss();
        Phone.command(s(196));
        Phone.select(label);
    }

    /** Opens the message with this subject from the inbox. */
    private static void open(String subject) throws Exception {
        if (Phone.panel() != MessageInbox.getInstance()) {
            MainMenu.getInstance().showBrowse();
        }
        Phone.waitFor("the inbox", () -> Phone.panel() == MessageInbox.getInstance() && Phone.layer() == null
                && Phone.text().contains(subject + "\n"));
        Phone.select(subject);
    }

    @Test
    public void a_refreshesTheInboxAndDeletesAMessage() throws Exception {
        inboxOption(s(225));
        Phone.waitFor("the messages", () -> subjects().equals("[Welcome, Trivia, Hi, Check this]") && Phone.text().contains("Welcome\n"));
        // The main screen's ticker shows the newest of them.
        assertEquals("Check this", MessageQueue.getInstance().currentText());
        Phone.focus("Welcome");
        inboxOption(s(69));
        Phone.left();
        Phone.waitFor("the inbox without Welcome", () -> Phone.panel() == MessageInbox.getInstance()
                && subjects().equals("[Trivia, Hi, Check this]"));
        assertTrue(!new String(RmsStore.getInstance().loadMessages(), "UTF-8").contains("Welcome"));
        // A refresh with nothing new keeps the stored messages.
        inboxOption(s(225));
        Phone.waitFor("the refresh", () -> Phone.panel() == MessageInbox.getInstance() && Phone.layer() == null);
        assertEquals("[Trivia, Hi, Check this]", subjects());
    }

    @Test
    public void b_opensTheItemAttachedToAMessage() throws Exception {
        open("Check this");
        Phone.waitFor("the item's details", () -> Phone.panel() instanceof ItemDetailsScreen);
        assertEquals(104L, ((FeedItem) Phone.field(Phone.panel(), "item")).getId());
        assertEquals("Concert highlights", ((ImageTextPanel) Phone.panel().getItem(0)).getText());
        // Bought and opened in the downloads, whose Back returns to the item: the inbox's Back still leads to My own.
        assertTrue(Phone.admin("pay?imei=" + SettingsManager.getInstance().getRegistrationId() + "&item=104").startsWith("paid"));
        CatalogTest.buyAndConfirm();
        Phone.waitFor("the download's alert", () -> Phone.layer() != null && CatalogTest.alert().startsWith(s(293)));
        Phone.left();
        Phone.waitFor("the downloads", () -> Phone.panel() == DownloadsTab.getInstance().getActiveScreen());
        Phone.command(s(27));
        Phone.waitFor("the item's details", () -> Phone.panel() instanceof ItemDetailsScreen);
        Phone.dismiss();
        Phone.command(s(27));
        Phone.waitFor("the inbox", () -> Phone.panel() == MessageInbox.getInstance());
        Phone.command(s(27));
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
    }

    @Test
    public void c_repliesToAMessage() throws Exception {
        open("Hi");
        Phone.waitForPanelTitled(s(169));
        inboxOption(s(235));
        Phone.waitFor("the composer", () -> Phone.panel() instanceof MessageComposer);
        fill("bodyField", "Thanks Bob");
        Phone.command(s(148));
        Phone.waitForPopup(s(170));
        assertTrue(Phone.admin("dump?kind=message").contains("to=bob\tfrom=alice\ttype=3\tct=0\tsubject=Re: Hi\ttext=Thanks Bob"));
    }

    @Test
    public void d_reportsAMessageAsSpam() throws Exception {
        open("Hi");
        Phone.waitForPanelTitled(s(169));
        inboxOption(s(333));
        Phone.left();
        Phone.waitForPopup(s(328));
        assertTrue(Phone.admin("dump?kind=block").contains("user=alice\tsender=bob\tmessage=603"));
    }

    @Test
    public void e_answersTheTriviaQuestionOnce() throws Exception {
        open("Trivia");
        Phone.waitFor("the question", () -> Phone.text().startsWith("Which band recorded the album Loud?\n"));
        Phone.select("The Amps");
        Phone.waitForPopup("Correct!");
        assertTrue(Phone.admin("dump?kind=answer").contains("trivia=701\timei=100001\tanswer=2\tright=1"));
        Phone.fire();
        Phone.select("Trivia");
        Phone.waitForPopup(s(20));
        assertEquals(MessageInbox.getInstance(), Phone.panel());
    }

    @Test
    public void f_writesToAContactPickedFromTheList() throws Exception {
        Phone.dismiss();
        inboxOption(s(253));
        Phone.waitFor("the composer", () -> Phone.panel() instanceof MessageComposer);
        Phone.focus((ListItem2) Phone.field(Phone.panel(), "form"));
        Phone.fire();
        Phone.waitForPanelTitled(s(325));
        Phone.select("carol");
        Phone.command(s(115));
        Phone.waitFor("the composer", () -> Phone.panel() instanceof MessageComposer);
        fill("subjectField", "Hello");
        fill("bodyField", "Hi Carol");
        Phone.command(s(148));
        Phone.waitForPopup(s(170));
        assertTrue(Phone.admin("dump?kind=message").contains("to=carol\tfrom=alice\ttype=3\tct=0\tsubject=Hello\ttext=Hi Carol"));
    }

    @Test
    public void g_aMessageWithoutARecipientIsNotSent() throws Exception {
        Phone.dismiss();
        inboxOption(s(253));
        Phone.waitFor("the composer", () -> Phone.panel() instanceof MessageComposer);
        fill("bodyField", "Hi all");
        Phone.command(s(148));
        Phone.waitForPopup(ResourceStrings.getInstance().getFormattedString(164, "0"));
        assertEquals(null, Phone.layer());
    }

    @Test
    public void h_aSendWithoutTheServerIsReportedOnTheComposer() throws Exception {
        Phone.dismiss();
        ListScreen composer = Phone.panel();
        Phone.focus((ListItem2) Phone.field(composer, "form"));
        Phone.fire();
        Phone.waitForPanelTitled(s(325));
        Phone.select("carol");
        Phone.command(s(115));
        Phone.waitFor("the composer", () -> Phone.panel() == composer);
        Phone.stopServer();
        try {
            Phone.command(s(148));
            Phone.waitForPopup(s(299));
            assertEquals(null, Phone.layer());
            assertEquals(composer, Phone.panel());
        } finally {
            Phone.startServer();
        }
    }
}
