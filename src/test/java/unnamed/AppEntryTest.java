package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalnotia.peerbox.core.SettingsManager;

/** The app entry reply (type 16) that configures the servers, the price table and the ed2k proxies. */
public class AppEntryTest {
    /** The reference AppEntry of the protocol notes, section 5. */
    private static final String REFERENCE = ""
            + "AA 10 14 01 00 00 00 00 00 00 AA 08 3E 00 00 00 01 0B 70 72 6F 78 69 65 73 2E 6D 65 74 27 00 00"
            + "00 70 32 70 2E 65 78 61 6D 70 6C 65 20 70 32 70 2E 65 78 61 6D 70 6C 65 20 70 32 70 2E 65 78 61"
            + "6D 70 6C 65 20 31 0D 0A AA 41 3A 00 00 00 01 00 00 00 01 00 00 00 00 00 00 00 00 00 00 00 00 00"
            + "04 00 00 00 66 72 65 65 00 00 00 00 03 00 00 00 00 01 00 00 00 30 01 01 00 00 00 30 02 01 00 00"
            + "00 30 AA 0C 0B 00 00 00 01 00 00 00 30 AA 0C 0B 00 00 00 01 00 00 00 30 AA 0C 0A 00 00 00 00 00"
            + "00 00 AA 43 72 00 00 00 01 00 00 00 00 00 00 00 00 14 00 00 00 17 00 00 00 61 70 70 2E 74 75 6E"
            + "65 68 75 62 2E 65 78 61 6D 70 6C 65 2F 31 31 30 1A 00 00 00 68 74 74 70 3A 2F 2F 61 70 70 2E 74"
            + "75 6E 65 68 75 62 2E 65 78 61 6D 70 6C 65 22 00 00 00 68 74 74 70 3A 2F 2F 61 70 70 2E 74 75 6E"
            + "65 68 75 62 2E 65 78 61 6D 70 6C 65 2F 73 74 72 65 61 6D 2F";

    private static byte[] reference() {
        String hex = REFERENCE.replace(" ", "");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static int indexOf(byte[] data, String hex) {
        byte[] p = new byte[hex.length() / 3 + 1];
        for (int i = 0; i < p.length; i++) {
            p[i] = (byte) Integer.parseInt(hex.substring(3 * i, 3 * i + 2), 16);
        }
        outer: for (int i = 0; i + p.length <= data.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (data[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new AssertionError(hex);
    }

    @BeforeClass
    public static void phone() throws Exception {
        MidpRuntime.start();
    }

    @Test
    public void theReferenceEntrySetsServersPricesAndTheProxiesFile() {
        SettingsManager.serverPath = "old";
        assertNotNull(PeerBoxParser.parsePacket(reference()));
        assertEquals("app.tunehub.example/110", SettingsManager.serverPath);
        assertEquals("http://app.tunehub.example", SettingsManager.serverHost);
        assertEquals("http://app.tunehub.example/stream/", SettingsManager.streamUrl);
        assertEquals(20, SettingsManager.maxResults);
        assertEquals(1, SettingsManager.getInstance().channelId);
        assertEquals("0", BillingManager.getProductField(2));
        assertEquals("", BillingManager.getProductField(9));
        LabelValue proxies = SettingsManager.getInstance().getFiles()[0];
        assertEquals("proxies.met", proxies.getTitle());
        SettingsManager.getInstance().parseProxyList(proxies);
        Item current = ProxyRotator.getInstance().getCurrentServer();
        assertEquals("p2p.example", current.getTitle());
        assertEquals(1, current.getKind());
    }

    @Test
    public void aWrongPacketWhereTheFixedOrderWantsTextFailsTheEntry() {
        byte[] entry = reference();
        entry[indexOf(entry, "AA 0C 0B 00 00 00 01") + 1] = 7;
        SettingsManager.serverPath = "old";
        assertNull(PeerBoxParser.parsePacket(entry));
        assertEquals("old", SettingsManager.serverPath);
    }

    @Test
    public void anEntryCutInsideItsUrlsKeepsTheUrlsItLacks() {
        byte[] entry = reference();
        byte[] cut = new byte[indexOf(entry, "1A 00 00 00 68 74 74 70")]; // ends after the server path
        System.arraycopy(entry, 0, cut, 0, cut.length);
        SettingsManager.serverPath = "old";
        SettingsManager.serverHost = "kept";
        assertNotNull(PeerBoxParser.parsePacket(cut));
        assertEquals("app.tunehub.example/110", SettingsManager.serverPath);
        assertEquals("kept", SettingsManager.serverHost);
    }

    @Test
    public void proxiesAreReadLineByLineAndLookedUpByIdOrRotated() {
        LabelValue file = new LabelValue();
        file.setDescription("10.0.0.1 music p1.example 7\r\n10.0.0.2 video p2.example 9\r\n10.0.0.3 music p3 4");
        SettingsManager.getInstance().parseProxyList(file);
        ProxyRotator proxies = ProxyRotator.getInstance();
        Item first = proxies.getCurrentServer();
        assertEquals("10.0.0.1", first.getTitle());
        assertEquals("p1.example", first.getSubtitle());
        assertEquals("music", first.getUrl());
        assertEquals("p2.example", proxies.lookup(9).getSubtitle());
        assertEquals(first, proxies.lookup(4)); // the last line has no CRLF: not a proxy
        proxies.switchToProxy();
        assertEquals("10.0.0.2", proxies.getCurrentServer().getTitle());
        assertEquals("10.0.0.2", proxies.lookup(99).getTitle());
        proxies.switchToProxy();
        assertEquals(first, proxies.getCurrentServer());
    }
}
