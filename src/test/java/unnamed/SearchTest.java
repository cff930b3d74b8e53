package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 26: search the catalogue and, in parallel, the P2P network through the proxy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {
    @BeforeClass
    public static void boot() throws Exception {
        Logger.debugEnabled = true;
        Phone.bootAndActivate();
    }

    /** Menu → Search (tile 4) → the tab → type the term → Open; returns the rows of the result screen. */
    static Vector<MediaListItem> search(int tab, String term) throws Exception {
        for (int i = 0; i < 5 && Phone.panel() != MenuGrid.getInstance(); i++) {
            if (Phone.panel() == MainMenu.getTabManager(MainMenu.getInstance()).getCurrentScreen()) {
                Phone.command(ResourceStrings.getString(167));
            } else {
                Phone.right();
            }
            Thread.sleep(500);
        }
        GridMenu grid = (GridMenu) Phone.panel().getItem(0);
        while (grid.getSelectedIndex() < 3) {
            Phone.down();
        }
        while (grid.getSelectedIndex() < 4) {
            Phone.rightArrow();
        }
        Phone.fire();
        ParentProvider tabs = CountryScreen.getTabbedPane(CountryScreen.getInstance());
        Phone.waitFor("the search screen", () -> Phone.panel() == tabs.getCurrentScreen());
        Phone.focus(Phone.panel().getItem(1));
        while (tabs.getCurrentTab() != tab) {
            if (tabs.getCurrentTab() < tab) {
                Phone.rightArrow();
            } else {
                Phone.leftArrow();
            }
            Phone.waitFor("the tab", () -> Phone.panel() == tabs.getCurrentScreen());
        }
        Phone.focus(Phone.panel().getItem(1));
        Phone.type(term);
        Phone.command(ResourceStrings.getString(197));
        String title = ResourceStrings.getString(117);
        Phone.waitFor("the results", () -> title.equals(Phone.title()) || Phone.popup() != null);
        Thread.sleep(2500); // the P2P reply comes after the catalogue's
        return rows();
    }

    static Vector<MediaListItem> rows() {
        Vector<MediaListItem> rows = new Vector<MediaListItem>();
        for (int i = 0; i < Phone.panel().getItemCount(); i++) {
            if (Phone.panel().getItem(i) instanceof ListBox) {
                rows.addAll((Vector<MediaListItem>) Phone.field(Phone.panel().getItem(i), "items"));
            }
        }
        return rows;
    }

    static String titles(Vector<MediaListItem> rows) {
        StringBuffer b = new StringBuffer();
        for (MediaListItem r : rows) {
            b.append(r.title).append(r.getValue() instanceof MediaItemInfo ? " (p2p)" : "").append("; ");
        }
        return b.toString();
    }

    @Test
    public void a_videoSearchListsUploadsAndP2pFiles() throws Exception {
        Vector<MediaListItem> rows = search(0, "funny");
        assertEquals("Cat on the piano; Skateboard fail; Dancing dog; Funny cats.3gp (p2p); ", titles(rows));
    }

    @Test
    public void b_compressedProxyReplyIsUnpackedAndAnEmptySearchSaysNothingFound() throws Exception {
        Phone.admin("ed2k?zlib=1");
        try {
            assertEquals("Rock Riff; Rock Riff.mid (p2p); ", titles(search(3, "riff")));
            Phone.command(ResourceStrings.getString(196));
            assertEquals("Details|Buy|Recommend|", RingtoneTest.rows());
            Phone.right();
        } finally {
            Phone.admin("ed2k?zlib=0");
        }
        search(2, "nosuchpicture");
        assertEquals(ResourceStrings.getString(186), Phone.popup());
    }

    @Test
    public void c_aRingtoneSearchWithoutTheServerSaysNothingFound() throws Exception {
        Phone.dismiss();
        Phone.stopServer();
        try {
            search(3, "riff");
            assertEquals(ResourceStrings.getString(186), Phone.popup());
        } finally {
            Phone.startServer();
        }
    }
}
