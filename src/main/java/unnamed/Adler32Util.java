/*
 * Computes the standard Adler-32 checksum, continuing from a previous value so that data can be
 * checksummed in pieces. The two 16-bit running sums are unpacked from the incoming value, fed
 * bytes, reduced, and packed again. Start from 1 for fresh data.
 */
package unnamed;

public final class Adler32Util {

    /** The adler checksum */
    public static long update(final long adler, final byte[] buf, final int off, final int len) {
        {
            // A null buffer gives the Adler-32 starting value of 1 and drops any earlier state.
            if (buf == null) return 1;

            // The low half holds s1, the byte sum; the high half holds s2, the sum of every
            // successive s1.
            long s1 = adler & 0xffff,
                 s2 = (adler >> 16) & 0xffff;

            int offset = off;
            int remaining = len;

            while (remaining > 0) {
                // Input is taken in blocks of at most 5552 bytes, the standard Adler-32 bound on
                // how many bytes can be summed before reducing.
                int k = remaining < 5552 ? remaining : 5552;
                remaining -= k;
                while (k >= 16) {
                    // inline, 16 at a time

                    s1 += buf[offset++] & 0xff;
                    s2 += s1;

                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;
                    s1 += buf[offset++] & 0xff;
                    s2 += s1;

                    k -= 16;
                }
                if (k != 0) {
                    // remaining bytes one at a time
                    do {
                        // For example, byte 0x61 after a start value of 1 gives s1 = 98 and s2 =
                        // 98.
                        s1 += buf[offset++] & 0xff;
                        s2 += s1;
                    } while (--k != 0);
                }
                // 65521 is the Adler-32 modulus, the largest prime below 65536. Reducing once per
                // block keeps both sums below it.
                s1 %= 65521;
                s2 %= 65521;
            }

            // Repacks s2 above s1. The earlier example returns 0x00620062. If len is zero or
            // negative, no bytes are read and the masked input comes back unchanged.
            return (s2 << 16) | s1;
        }
    }

}
