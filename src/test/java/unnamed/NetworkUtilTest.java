package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** Query encoding, and how a reply's bytes are cut into one packet. */
public class NetworkUtilTest {
    /** A reply that arrives a few bytes at a time, as a slow network hands it over. */
    private static InputStream trickle(byte[] data) {
        return new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 7));
            }
        };
    }

    private static byte[] stringPacket(int textLength) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < textLength; i++) {
            s.append((char) ('a' + i % 26));
        }
        return PeerBoxParserTest.Bytes.packet(12, new PeerBoxParserTest.Bytes().str(s.toString()));
    }

    @Test
    public void urlEncodeKeepsLettersAndDigitsAndWritesEveryOtherUtf8ByteAsTwoHexDigits() {
        assertEquals("Ab9%20%26%3d%c3%a9", NetworkUtil.urlEncode("Ab9 &=é"));
        assertEquals("%09%0a%0f%10", NetworkUtil.urlEncode("\t\n\u000f\u0010"));
        assertNull(NetworkUtil.urlEncode(null));
    }

    @Test
    public void encodeFieldWritesEveryOtherUtf8ByteAsTwoHexDigits() {
        assertEquals("a%2b%0f%c3%a9", NetworkUtil.encodeField("a+\u000fé"));
        assertEquals("%d0%96%d0%b0%d1%80", NetworkUtil.encodeField("Жар"));
        assertEquals("", NetworkUtil.encodeField(""));
    }

    @Test
    public void aPacketLongerThan127BytesIsReadWholeWithOrWithoutAContentLength() throws Exception {
        byte[] packet = stringPacket(290); // total 300 = 0x12C: its byte [2] alone says 44
        assertArrayEquals(packet, NetworkUtil.readPacket(trickle(packet), packet.length, false));
        assertArrayEquals(packet, NetworkUtil.readPacket(trickle(packet), -1, false));
    }

    @Test
    public void returnDataGivesTheType12TextAndRefusesShortOrOverlongPackets() throws Exception {
        byte[] packet = stringPacket(5);
        assertArrayEquals("abcde".getBytes(), NetworkUtil.readPacket(new ByteArrayInputStream(packet), -1, true));
        assertNull(NetworkUtil.readPacket(new ByteArrayInputStream(stringPacket(0)), -1, true));
        byte[] overlong = packet.clone();
        overlong[6] = 6; // says six text bytes, five follow
        for (byte[] bad : new byte[][] {overlong, {(byte) 0xAA, 12, 9, 0, 0, 0, 0, 0, 0}}) {
            try {
                NetworkUtil.readPacket(new ByteArrayInputStream(bad), -1, true);
                fail("accepted " + bad.length + " bytes");
            } catch (IOException expected) {
            }
        }
    }
}
