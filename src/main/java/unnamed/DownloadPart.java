package unnamed;

import com.jcraft.jzlib.ZStream;

/**
 * The inflate state behind a DownloadRecord, kept in a JZlib stream.
 */
final class DownloadPart {
    private final ZStream stream = new ZStream();

    /**
     * Starts inflating with a window of 2^|w| bytes; a negative w reads a raw stream without the
     * zlib header.
     */
    final int init(DownloadRecord z, int w) {
        return stream.inflateInit(w);
    }

    /**
     * Inflates from the record's input into its output and returns JZlib's code: 0 progress, 1 end
     * of stream, negative on error.
     */
    static int inflate(DownloadRecord z, int flush) {
        ZStream s = z.inflateState.stream;
        s.next_in = z.nextIn;
        s.next_in_index = z.nextInIndex;
        s.avail_in = z.availIn;
        s.total_in = z.totalIn;
        s.next_out = z.nextOut;
        s.next_out_index = z.nextOutIndex;
        s.avail_out = z.availOut;
        s.total_out = z.totalOut;
        int result = s.inflate(flush);
        z.nextInIndex = s.next_in_index;
        z.availIn = s.avail_in;
        z.totalIn = s.total_in;
        z.nextOutIndex = s.next_out_index;
        z.availOut = s.avail_out;
        z.totalOut = s.total_out;
        z.msg = s.msg;
        z.adler = s.adler;
        return result;
    }
}
