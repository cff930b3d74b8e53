package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The packet framing and the primitives every reply of the server is read with. */
public class PeerBoxParserTest {
    /** Builds packet bodies: U32 little-endian, STR = U32 length + UTF-8, SSTR = u8 length + UTF-8. */
    static final class Bytes {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes u8(int v) {
            out.write(v);
            return this;
        }

        Bytes u32(long v) {
            for (int i = 0; i < 4; i++) {
                out.write((int) (v >> (8 * i)));
            }
            return this;
        }

        Bytes str(String s) throws Exception {
            byte[] b = s.getBytes("UTF-8");
            u32(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        Bytes sstr(String s) throws Exception {
            byte[] b = s.getBytes("UTF-8");
            u8(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        Bytes raw(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        /** AA | type | U32 total (header included) | body. */
        static byte[] packet(int type, Bytes body) {
            byte[] b = body.out.toByteArray();
            return new Bytes().u8(0xAA).u8(type).u32(6 + b.length).raw(b).out.toByteArray();
        }
    }

    @Test
    public void aSongKeepsItsParentalRatingAndTheIconByteSaysWhetherAnImageFollows() throws Exception {
        Bytes songs = new Bytes().u32(2)
                .u32(501).str("A").str("Ann").str("First").u32(2023).sstr("1.99").u32(1000).u32(60).u32(128).u8(18).str("a.mp3").u8(0)
                .u32(502).str("B").str("Ann").str("First").u32(2023).sstr("1.99").u32(1000).u32(60).u32(128).u8(0).str("b.mp3").u8(0);
        Song[] read = (Song[]) PeerBoxParser.parsePacket(Bytes.packet(2, songs));
        assertEquals(18, read[0].getParental());
        assertNull(read[0].getImageData());
        assertEquals("B", read[1].getSongName());
        assertEquals(0, read[1].getParental());
    }

    @Test
    public void errorInfoReadsItsLittleEndianCodeAndUtf8Message() throws Exception {
        ErrorInfo e = (ErrorInfo) PeerBoxParser.parsePacket(Bytes.packet(7, new Bytes().u32(0x01020304L).str("déjà")));
        assertEquals(0x01020304, e.getCode());
        assertEquals("déjà", e.getMessage());
    }

    @Test
    public void aWrongMarkerAnUnknownTypeOrNoBytesGiveNull() throws Exception {
        byte[] ok = Bytes.packet(7, new Bytes().u32(0).str("OK"));
        byte[] badMarker = ok.clone();
        badMarker[0] = (byte) 0xAB;
        assertNull(PeerBoxParser.parsePacket(badMarker));
        assertNull(PeerBoxParser.parsePacket(Bytes.packet(99, new Bytes().u32(0).str("OK"))));
        assertNull(PeerBoxParser.parsePacket(null));
        assertNull(PeerBoxParser.parsePacket(new byte[] {(byte) 0xAA, 7, 1}));
    }

    @Test
    public void countsAndLengthsBeyondTheBytesLeftAreRefused() throws Exception {
        // a list of a billion names in a 20-byte packet, and a 2^31-byte message in a short one
        assertNull(PeerBoxParser.parsePacket(Bytes.packet(5, new Bytes().u32(1000000000L).u32(1).str("x"))));
        assertNull(PeerBoxParser.parsePacket(Bytes.packet(18, new Bytes().u32(0xFFFFFFFFL).str("a").str("b"))));
        assertNull(PeerBoxParser.parsePacket(Bytes.packet(7, new Bytes().u32(1).u32(0x80000000L).raw(new byte[8]))));
        assertNull(PeerBoxParser.parsePacket(Bytes.packet(7, new Bytes().u32(1).u32(9).raw("OK".getBytes()))));
    }

    @Test
    public void catalogSectionsReadTheirTagListsAndAZeroFlagGivesNoList() throws Exception {
        Bytes registry = new Bytes().u8(1).u32(2)
                .raw(Bytes.packet(11, new Bytes().u32(51).u8(1).u32(2).sstr("Rock").sstr("Pop")))
                .raw(Bytes.packet(11, new Bytes().u32(52).u8(0)));
        ResultBatch batch = (ResultBatch) PeerBoxParser.parsePacket(
                Bytes.packet(1, new Bytes().u32(7).u32(1).raw(Bytes.packet(4, registry))));
        ItemRegistry reg = (ItemRegistry) batch.getEntries().elementAt(0);
        ItemInfo first = (ItemInfo) reg.getPrimaryItems().elementAt(0);
        ItemInfo second = (ItemInfo) reg.getPrimaryItems().elementAt(1);
        assertEquals(51, first.getItemId());
        assertArrayEquals(new String[] {"Rock", "Pop"}, first.getTags());
        assertEquals(52, second.getItemId());
        assertNull(second.getTags());
    }

    @Test
    public void triviaNeedsFourStringsAndTheRestAreItsAnswers() throws Exception {
        Bytes three = new Bytes().u32(9).u32(0).u8(5).u8(1).u32(3).str("Q?").str("d").str("u");
        assertNull(PeerBoxParser.parsePacket(Bytes.packet(66, three)));
        Bytes five = new Bytes().u32(9).u32(0).u8(5).u8(1).u32(5).str("Q?").str("d").str("u").str("yes").str("no");
        Category trivia = (Category) PeerBoxParser.parsePacket(Bytes.packet(66, five));
        assertEquals("Q?", trivia.getName());
        assertArrayEquals(new String[] {"yes", "no"}, trivia.getItems());
    }
}
