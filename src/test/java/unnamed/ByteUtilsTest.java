package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

/** Inflating a proxy's zlib reply, hashes as hex, and names safe for the phone's files. */
public class ByteUtilsTest {
    private static byte[] zlib(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        byte[] out = new byte[data.length + 64];
        int n = d.deflate(out);
        byte[] z = new byte[n];
        System.arraycopy(out, 0, z, 0, n);
        return z;
    }

    @Test
    public void decompressInflatesAStreamSpanningManyReadsWhole() throws Exception {
        byte[] data = new byte[5000]; // random bytes hardly shrink: many 512-byte refills and 64-byte outputs
        new Random(7).nextBytes(data);
        assertArrayEquals(data, ByteUtils.decompress(zlib(data)));
        byte[] text = "<Files><File><Name>a</Name></File></Files>".getBytes();
        assertArrayEquals(text, ByteUtils.decompress(zlib(text)));
    }

    @Test
    public void anInflatingReadFillsOnlyTheAskedPartOfTheBuffer() throws Exception {
        byte[] text = "<Files><File><Name>a</Name></File></Files>".getBytes();
        InflatingInputStream in = new InflatingInputStream(new ByteArrayInputStream(zlib(text)));
        byte[] buffer = new byte[20];
        assertEquals(10, in.read(buffer, 5, 10));
        assertArrayEquals(new byte[5], Arrays.copyOfRange(buffer, 0, 5));
        assertEquals("<Files><Fi", new String(buffer, 5, 10));
        assertEquals(0, buffer[15]);
    }

    @Test(expected = IOException.class)
    public void decompressRefusesDataThatIsNotZlib() throws Exception {
        ByteUtils.decompress("<Files><File>plain</File></Files>".getBytes());
    }

    @Test
    public void hexIsTwoUpperCaseDigitsPerByteBothWays() {
        byte[] hash = {0x00, 0x0F, 0x7F, (byte) 0x80, (byte) 0xAB, (byte) 0xFF};
        assertEquals("000F7F80ABFF", ByteUtils.encodeHex(hash));
        assertArrayEquals(hash, ByteUtils.decodeHex("000F7F80ABFF"));
        assertArrayEquals(hash, ByteUtils.decodeHex("000f7f80abff"));
    }

    @Test
    public void sanitizeNameReplacesOnlyTheCharactersAFileNameMayNotHold() {
        assertEquals("a_b_c_d_e_f_g_h_i_.mp3", ByteUtils.sanitizeName("a\\b/c:d*e?f\"g<h>i|.mp3"));
        assertEquals("Café & co (live).3gp", ByteUtils.sanitizeName("Café & co (live).3gp"));
    }
}
