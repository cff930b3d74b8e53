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
        ZStream s = z.link.stream;
        s.next_in = z.buffer;
        s.next_in_index = z.partIndex;
        s.avail_in = z.partSize;
        s.total_in = z.totalSize;
        s.next_out = z.checksum;
        s.next_out_index = z.retries;
        s.avail_out = z.state;
        s.total_out = z.bytesDone;
        int result = s.inflate(flush);
        z.partIndex = s.next_in_index;
        z.partSize = s.avail_in;
        z.totalSize = s.total_in;
        z.retries = s.next_out_index;
        z.state = s.avail_out;
        z.bytesDone = s.total_out;
        z.fileName = s.msg;
        z.timestamp = s.adler;
        return result;
    }
}
