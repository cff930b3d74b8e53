package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketBuilderTest {
    private static String field(String packet, String tag) {
        int start = packet.indexOf("<" + tag + ">") + tag.length() + 2;
        return packet.substring(start, packet.indexOf("</" + tag + ">", start));
    }

    @Test
    public void searchPacketCarriesTheCategoryMetaAndCountsItsIds() {
        String pictures = PacketBuilder.buildSearchPacket("sun set", 2);
        String ringtones = PacketBuilder.buildSearchPacket("bell", 3);
        assertEquals("sun set", field(pictures, "KeyWords"));
        assertEquals("9", field(pictures, "Type"));
        assertEquals("jpg,jpeg,bmp,png", field(pictures, "Format"));
        assertEquals("2097153", field(pictures, "Size"));
        assertEquals("5", field(ringtones, "Type"));
        assertEquals("mid,midi", field(ringtones, "Format"));
        assertEquals(Integer.parseInt(field(pictures, "SearchId")) + 1,
                Integer.parseInt(field(ringtones, "SearchId")));
    }

    @Test
    public void searchKeywordsReadTheSameThroughAnXmlReader() throws Exception {
        String packet = PacketBuilder.buildSearchPacket("Tom & Jerry <live>", 0);
        org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(packet.getBytes("UTF-8")));
        assertEquals("Tom & Jerry <live>", xml.getElementsByTagName("KeyWords").item(0).getTextContent());
        assertEquals(1, xml.getElementsByTagName("Meta").getLength());
    }

    @Test
    public void unknownCategorySearchesMusicSizesWithNoFormat() {
        String packet = PacketBuilder.buildSearchPacket("x", 7);
        assertEquals("1", field(packet, "Type"));
        assertEquals("10485761", field(packet, "Size"));
        assertEquals("", field(packet, "Format"));
    }

    @Test
    public void downloadPacketNamesHashAndSize() {
        String packet = PacketBuilder.buildDownloadPacket("0123456789ABCDEF0123456789ABCDEF", 307201L);
        assertTrue(packet.startsWith("<Packet>\n\t<Download>"));
        assertEquals("0123456789ABCDEF0123456789ABCDEF", field(packet, "Hash"));
        assertEquals("307201", field(packet, "Size"));
    }
}
