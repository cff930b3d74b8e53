package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 27 and 32-38: people search, my profile, other profiles, friends, votes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    private static String s(int id) {
        return ResourceStrings.getString(id);
    }

    /** Menu, then the tile with this index (0 My own, 4 Search). */
    private static void tile(int index) throws Exception {
        if (Phone.panel() != MenuGrid.getInstance()) {
            Phone.command(s(167));
        }
        Phone.waitFor("the menu grid", () -> Phone.panel() == MenuGrid.getInstance());
        GridMenu grid = (GridMenu) Phone.panel().getSelectedItem();
        for (int i = 0; i < 9 && grid.getSelectedIndex() != index; i++) {
            int at = grid.getSelectedIndex();
            if (at / 3 < index / 3) {
                Phone.down();
            } else if (at / 3 > index / 3) {
                Phone.up();
            } else if (at < index) {
                Phone.rightArrow();
            } else {
                Phone.leftArrow();
            }
        }
        Phone.fire();
    }

    private static void myOwn() throws Exception {
        ParentProvider tabs = MainMenu.getTabManager(MainMenu.getInstance());
        for (int i = 0; i < 6 && Phone.panel() != MenuGrid.getInstance() && Phone.panel() != tabs.getTab(0)
                && Phone.panel() != tabs.getTab(1); i++) {
            Phone.dismiss();
            Phone.command(s(27));
        }
        tile(0);
        Phone.waitFor("My own", () -> Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getTab(0));
    }

    /** Focuses the item held in the panel's field of this name and types into it. */
    private static void fill(Object owner, String field, String text) throws Exception {
        ListItem2 item = (ListItem2) Phone.field(owner, field);
        Phone.focus(item);
        Phone.type(text);
    }

    private static void options(String entry) throws Exception {
        Phone.command(s(196));
        Phone.waitFor("the options", () -> Phone.layer() instanceof CommandListScreen);
        Phone.select(entry);
    }

    private static void searchPeople(String name) throws Exception {
        tile(4);
        ParentProvider tabs = CountryScreen.getTabbedPane(CountryScreen.getInstance());
        Phone.waitFor("the search", () -> Phone.panel() == tabs.getCurrentScreen());
        while (Phone.panel() != tabs.getTab(4)) {
            Phone.up();
            Phone.rightArrow();
        }
        fill(CountryScreen.getInstance(), "nameField", name);
        Phone.command(s(197));
    }

    @Test
    public void a_editsMyProfile() throws Exception {
        myOwn();
        Phone.select(s(177));
        Phone.waitForPanelTitled(s(157));
        fill(Phone.panel(), "username", "alice");
        fill(Phone.panel(), "password", "alice1");
        Phone.select(s(286));
        Phone.waitForPanelTitled("alice's details");
        assertTrue(Phone.text().contains("About: I film sunsets\n"));
        Phone.command(s(81));
        Phone.waitFor("the edit screen", () -> Phone.panel() instanceof CatalogEditScreen);
        assertEquals("About: ", ((TextWrapper) Phone.field(Phone.field(Phone.panel(), "aboutField"), "optionBox")).getText());
        fill(Phone.panel(), "cityField", "Espoo");
        Phone.command(s(286));
        Phone.waitForPopup("Profile saved");
        assertTrue(Phone.admin("dump?kind=user").contains("nick=alice\tpass=alice1\tvimei=V9001\tphone=+3584000001\tgender=1\tage=24\tcountry=Finland\tcity=Espoo"));
        assertEquals("alice's details", Phone.title());
    }

    @Test
    public void b_findsPeopleByNameAndOpensTheirProfile() throws Exception {
        Phone.dismiss();
        Phone.command(s(27));
        searchPeople("da");
        Phone.waitFor("the results", () -> "dave".equals(Phone.focused()));
        Phone.fire();
        Phone.waitForPanelTitled("dave's details");
    }

    @Test
    public void c_opensTheUsersChannel() throws Exception {
        Phone.select(s(307));
        Phone.waitForPanelTitled("dave's channel");
        Phone.focus("Dancing dog");
        Phone.command(s(27));
        Phone.waitForPanelTitled("dave's details");
    }

    @Test
    public void d_addsTheUserAsAFriend() throws Exception {
        options(s(7));
        Phone.waitForPopup("Friend added");
        assertTrue(Phone.admin("dump?kind=friend").contains("user=alice\tfriend=dave"));
    }

    @Test
    public void e_votesForTheUser() throws Exception {
        Phone.dismiss();
        Phone.waitForPanelTitled("dave's details");
        options(s(137));
        Phone.waitForPopup(s(317));
        assertTrue(Phone.admin("dump?kind=uservote").contains("voter=alice\tuser=dave"));
        assertEquals(1, CatalogItem.class.cast(Phone.field(Phone.panel(), "profile")).getDownloads());
    }

    @Test
    public void f_aSecondVoteOrFriendRequestIsRefused() throws Exception {
        Phone.dismiss();
        options(s(137));
        Phone.waitForPopup(s(78));
        Phone.dismiss();
        options(s(7));
        Phone.waitForPopup("Already a friend");
        assertEquals(1, Phone.admin("dump?kind=uservote").split("user=dave").length - 1);
    }

    @Test
    public void g_listsAndRemovesMyFriends() throws Exception {
        myOwn();
        Phone.select(s(163));
        Phone.waitForPanelTitled(s(163));
        Phone.focus("carol");
        options(s(230));
        Phone.command(s(320));
        Phone.waitFor("the list without carol", () -> Phone.title().equals(s(163)) && Phone.layer() == null
                && ((java.util.Vector<?>) Phone.field(Phone.panel().getSelectedItem(), "items")).size() == 2);
        assertFalse(Phone.admin("dump?kind=friend").contains("user=alice\tfriend=carol"));
        Phone.focus("dave");
    }

    @Test
    public void h_listsWhoHasMeAsAFriend() throws Exception {
        myOwn();
        Phone.select(s(24));
        Phone.waitForPanelTitled(s(121));
        Phone.focus("dave");
        Phone.focus("bob");
    }

    @Test
    public void i_browsesMyFriendsChannels() throws Exception {
        myOwn();
        Phone.select(s(124));
        Phone.waitForPanelTitled(s(124));
        Phone.focus("Dancing dog");
        Phone.focus("Cat on the piano");
    }

    @Test
    public void j_peopleSearchSaysNothingFoundAndNeedsALogin() throws Exception {
        myOwn();
        searchPeople("zzz");
        Phone.waitForPopup(s(186));
        myOwn();
        Phone.select(s(160));
        Phone.waitForPopup(s(158));
        Phone.dismiss();
        searchPeople("bob");
        Phone.waitForPopup(s(134));
    }
}
