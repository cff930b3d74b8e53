package unnamed;

/**
 * Adler-32 checksum over part of a byte array.
 */
public final class Adler32Util {

    /** The adler checksum */
    public static long update(final long adler, final byte[] buf, final int off, final int len) {
        {
            // A null buffer returns 1, the starting value, ignoring adler.
            if (buf == null) return 1;

            // s1 is the low 16 bits and s2 the high 16 bits of the running checksum.
            long s1 = adler & 0xffff,
                 s2 = (adler >> 16) & 0xffff;

            int offset = off;
            int remaining = len;

            while (remaining > 0) {
                // Both sums are reduced at most every 5552 bytes, the block size used by zlib for
                // Adler-32.
                int k = remaining < 5552 ? remaining : 5552;
                remaining -= k;
                while (k >= 16) {
                    // inline, 16 at a time

                    final long b1 = buf[offset++] & 0xff;
                    s1 += b1;
                    s2 += s1;

                    final long b2 = buf[offset++] & 0xff;
                    s1 += b2;
                    s2 += s1;
                    final long b3 = buf[offset++] & 0xff;
                    s1 += b3;
                    s2 += s1;
                    final long b4 = buf[offset++] & 0xff;
                    s1 += b4;
                    s2 += s1;
                    final long b5 = buf[offset++] & 0xff;
                    s1 += b5;
                    s2 += s1;
                    final long b6 = buf[offset++] & 0xff;
                    s1 += b6;
                    s2 += s1;
                    final long b7 = buf[offset++] & 0xff;
                    s1 += b7;
                    s2 += s1;
                    final long b8 = buf[offset++] & 0xff;
                    s1 += b8;
                    s2 += s1;
                    final long b9 = buf[offset++] & 0xff;
                    s1 += b9;
                    s2 += s1;
                    final long b10 = buf[offset++] & 0xff;
                    s1 += b10;
                    s2 += s1;
                    final long b11 = buf[offset++] & 0xff;
                    s1 += b11;
                    s2 += s1;
                    final long b12 = buf[offset++] & 0xff;
                    s1 += b12;
                    s2 += s1;
                    final long b13 = buf[offset++] & 0xff;
                    s1 += b13;
                    s2 += s1;
                    final long b14 = buf[offset++] & 0xff;
                    s1 += b14;
                    s2 += s1;
                    final long b15 = buf[offset++] & 0xff;
                    s1 += b15;
                    s2 += s1;
                    final long b16 = buf[offset++] & 0xff;
                    s1 += b16;
                    s2 += s1;

                    k -= 16;
                }
                if (k != 0) {
                    // remaining bytes one at a time
                    do {
                        s1 += (long) (buf[offset++] & 0xff);
                        s2 += s1;
                    } while (--k != 0);
                }
                // 65521 is the largest prime below 65536. For the single byte 'a' (97) from 1: s1
                // = 98, s2 = 98, result 0x00620062.
                s1 %= 65521;
                s2 %= 65521;
            }

            return (s2 << 16) | s1;
        }
    }

}
