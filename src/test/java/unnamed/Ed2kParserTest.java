package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** An ed2k proxy's XML search reply read into files. */
public class Ed2kParserTest {
    private static String file(String name, String hash, String size, String sources) {
        return "<File id=\"x\">\n <Name>" + name + "</Name><Hash>" + hash + "</Hash><Size>" + size
                + "</Size><Bitrate>128</Bitrate><Length>60</Length><Sources>" + sources + "</Sources>\n</File>";
    }

    @Test
    public void everyFileBecomesAnItemAndABadNumberDropsOnlyItsFile() throws Exception {
        String reply = "<?xml version=\"1.0\"?><Result><Count>3</Count>"
                + file("Song one.mp3", "00112233445566778899AABBCCDDEEFF", "1048576", "4")
                + file("Broken.mp3", "FFEEDDCCBBAA99887766554433221100", "12x", "1")
                + file("Déjà vu.mp3", "0123456789ABCDEF0123456789ABCDEF", "2000", "9") + "</Result>";
        Vector files = Ed2kParser.parse(reply.getBytes("UTF-8"));
        assertEquals(2, files.size());
        MediaItemInfo first = (MediaItemInfo) files.elementAt(0);
        MediaItemInfo last = (MediaItemInfo) files.elementAt(1);
        assertEquals("Song one.mp3", first.getDescription());
        assertEquals("00112233445566778899AABBCCDDEEFF", first.getHash());
        assertEquals(1048576, first.getSize());
        assertEquals(128, first.getBitrate());
        assertEquals(60, first.getLength());
        assertEquals("Déjà vu.mp3", last.getDescription());
        assertEquals(2000, last.getSize());
    }

    @Test
    public void anUnfinishedFileAndTextOutsideAFileGiveNothing() throws Exception {
        assertEquals(0, Ed2kParser.parse("<Result><Name>stray</Name><File><Name>cut".getBytes()).size());
        assertEquals(0, Ed2kParser.parse(new byte[0]).size());
    }
}
