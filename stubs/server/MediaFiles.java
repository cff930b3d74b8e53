// Stand-in for the app's servers (not the real service): makes the bytes of the media files the
// stand-in hands out. Nothing here is real content: pictures are blank (one-colour) images,
// audio (ringtones too) is silent MP3 frames, MIDI three notes, video an ISO/3GP box skeleton whose
// "free" box holds filler. Every file is padded to exactly the size the data file names (when
// that is at least the format's minimum) with deterministic filler, so tests can check that the
// parts of a ranged download join up byte for byte.
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public final class MediaFiles {
    /** Bytes of uploaded files, by item id (filled by MediaRoutes' UploadFile.ashx). */
    static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    private MediaFiles() {}

    /** Lower-cased extension of a file name ("" when none). */
    static String extOf(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase().trim();
    }

    /** The extension of an item/song record: its "ext" key, else one that fits its "type". */
    static String extOf(Map<String, String> rec) {
        String ext = rec.get("ext");
        if (ext != null && !ext.trim().isEmpty()) return ext.trim().toLowerCase().replace(".", "");
        String type = String.valueOf(rec.get("type")).toLowerCase();
        switch (type) {
            case "video": return "3gp";
            case "picture": return "jpg";
            default: return "mp3";
        }
    }

    static int intOf(String s, int dflt) {
        if (s == null) return dflt;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** The whole file of an item or song record: the uploaded bytes, else generated ones. */
    static byte[] fileOf(Map<String, String> rec) {
        String id = rec.get("id");
        byte[] up = id == null ? null : UPLOADS.get(id);
        if (up != null) return up;
        int seed = intOf(id, 0);
        return make(extOf(rec), intOf(rec.get("size"), 0), seed,
                intOf(rec.get("width"), 176), intOf(rec.get("height"), 144));
    }

    /** A file of this format, exactly size bytes long when size is at least the format's minimum. */
    static byte[] make(String ext, int size, int seed, int w, int h) {
        switch (ext) {
            case "jpg": case "jpeg": {
                byte[] j = jpeg(w, h, colour(seed), size);
                return j != null ? j : png(w, h, colour(seed), size);
            }
            case "png": case "bmp": case "gif": return png(w, h, colour(seed), size);
            case "mp3": return mp3(size, true, seed);
            case "mid": case "midi": return midi(size, seed);
            case "amr": return amr(size);
            case "3gp": case "mp4": case "3g2": case "mpg": case "mpeg": return isoBoxes(size, ext, seed);
            default: {
                byte[] b = new byte[Math.max(size, 1)];
                fill(b, 0, b.length, seed);
                return b;
            }
        }
    }

    /** Deterministic filler: b[i] depends on the file offset i and the seed. */
    static void fill(byte[] b, int from, int to, int seed) {
        for (int i = from; i < to; i++) b[i] = (byte) ((i * 31 + (i >>> 8) * 7 + seed * 13) & 0xFF);
    }

    /** A light colour that differs from record to record. */
    static int colour(int seed) {
        int h = seed * 0x9E3779B1;
        return 0x808080 | (h & 0x7F7F7F);
    }

    // ---------------------------------------------------------------- images

    /** A one-colour RGB PNG; padded to size with a private ancillary chunk ("stFl"). */
    static byte[] png(int w, int h, int rgb, int size) {
        w = Math.max(1, Math.min(w, 1000));
        h = Math.max(1, Math.min(h, 1000));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        byte[] ihdr = new byte[13];
        be32(ihdr, 0, w);
        be32(ihdr, 4, h);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        int pad = size - out.size() - 12 - 12;
        if (pad >= 0) {
            byte[] f = new byte[pad];
            fill(f, 0, pad, rgb);
            chunk(out, "stFl", f);
        }
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        be32(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        be32(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void be32(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    /** A one-colour baseline JPEG (JDK ImageIO); padded to size with COM segments. */
    static byte[] jpeg(int w, int h, int rgb, int size) {
        try {
            w = Math.max(1, Math.min(w, 1000));
            h = Math.max(1, Math.min(h, 1000));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, w, h);
            g.dispose();
            Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("jpeg");
            if (!it.hasNext()) return null;
            ImageWriter wr = it.next();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(bo);
            wr.setOutput(ios);
            ImageWriteParam p = wr.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(0.8f);
            wr.write(null, new javax.imageio.IIOImage(img, null, null), p);
            ios.close();
            wr.dispose();
            byte[] j = bo.toByteArray();
            int pad = size - j.length;
            if (pad < 4) return j;
            // after SOI and, when there, the JFIF APP0 segment (so APP0 stays first)
            int at = 2;
            if ((j[2] & 0xFF) == 0xFF && (j[3] & 0xFF) == 0xE0) at = 4 + (((j[4] & 0xFF) << 8) | (j[5] & 0xFF));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(j, 0, at);
            int off = 0;
            while (pad >= 4) {
                int seg = Math.min(pad, 65537);          // marker(2) + length(2) + data
                if (pad - seg > 0 && pad - seg < 4) seg -= 4; // leave room for one more segment
                int dlen = seg - 2;                        // the length field counts itself
                out.write(0xFF);
                out.write(0xFE);
                out.write(dlen >>> 8);
                out.write(dlen & 0xFF);
                byte[] f = new byte[dlen - 2];
                fill(f, 0, f.length, rgb + off);
                out.write(f, 0, f.length);
                pad -= seg;
                off++;
            }
            out.write(j, at, j.length - at);
            return out.toByteArray();
        } catch (Throwable t) {
            return null;
        }
    }

    // ---------------------------------------------------------------- audio

    /** One silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, mono, 417 bytes. */
    static final int MP3_FRAME = 417;

    /**
     * Silent MP3. With id3, an ID3v2.3 tag whose padding takes the remainder so the file is
     * exactly size bytes; without it (the preview) the first bytes are a frame header
     * FF FB 90 C4 00 40, so bytes 2..5 read as a large little-endian number.
     * The bytes after each frame's side information are ancillary data and hold the filler.
     */
    static byte[] mp3(int size, boolean id3, int seed) {
        int frames;
        int tag;
        if (id3) {
            size = Math.max(size, 10 + MP3_FRAME);
            frames = (size - 10) / MP3_FRAME;
            tag = size - frames * MP3_FRAME;
        } else {
            frames = Math.max(1, size / MP3_FRAME);
            tag = 0;
        }
        byte[] b = new byte[tag + frames * MP3_FRAME];
        fill(b, 0, b.length, seed);
        if (tag > 0) {
            int n = tag - 10; // padding bytes (must be zero)
            byte[] h = {'I', 'D', '3', 3, 0, 0,
                    (byte) ((n >> 21) & 0x7F), (byte) ((n >> 14) & 0x7F), (byte) ((n >> 7) & 0x7F), (byte) (n & 0x7F)};
            System.arraycopy(h, 0, b, 0, 10);
            for (int i = 10; i < tag; i++) b[i] = 0;
        }
        for (int f = 0; f < frames; f++) {
            int p = tag + f * MP3_FRAME;
            b[p] = (byte) 0xFF; b[p + 1] = (byte) 0xFB; b[p + 2] = (byte) 0x90; b[p + 3] = (byte) 0xC4;
            for (int i = 4; i < 4 + 17; i++) b[p + i] = 0; // side info: nothing coded
            b[p + 5] = 0x40;                               // a private bit, keeps bytes 2..5 large
        }
        return b;
    }

    /** AMR-NB: "#!AMR\n" and NO_DATA frames (one byte each). */
    static byte[] amr(int size) {
        byte[] b = new byte[Math.max(size, 7)];
        System.arraycopy("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, b, 0, 6);
        for (int i = 6; i < b.length; i++) b[i] = 0x7C;
        return b;
    }

    /** A format-0 MIDI file: C-E-G, then a sequencer-specific meta event holding the filler. */
    static byte[] midi(int size, int seed) {
        byte[] notes = {
            0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20,     // tempo 500000 us
            0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 0,
            0, (byte) 0x90, 64, 100, 96, (byte) 0x80, 64, 0,
            0, (byte) 0x90, 67, 100, 96, (byte) 0x80, 67, 0,
        };
        byte[] end = {0, (byte) 0xFF, 0x2F, 0};
        int fixed = 14 + 8 + notes.length + end.length;
        int n = fillerLen(size - fixed);
        boolean extra = false;
        if (n < 0 && (n = fillerLen(size - fixed - 4)) >= 0) extra = true; // 4-byte empty event
        ByteArrayOutputStream trk = new ByteArrayOutputStream();
        trk.write(notes, 0, notes.length);
        if (extra) { trk.write(0); trk.write(0xFF); trk.write(0x7F); trk.write(0); }
        if (n >= 0) {
            trk.write(0); trk.write(0xFF); trk.write(0x7F);
            writeVlq(trk, n);
            byte[] f = new byte[n];
            fill(f, 0, n, seed);
            trk.write(f, 0, n);
        }
        trk.write(end, 0, end.length);
        byte[] t = trk.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] hdr = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 0};
        be32(hdr, 18, t.length);
        out.write(hdr, 0, hdr.length);
        out.write(t, 0, t.length);
        return out.toByteArray();
    }

    /** n with 3 + vlqLen(n) + n == room (a meta event "00 FF 7F len data"), or -1. */
    private static int fillerLen(int room) {
        for (int n = Math.max(0, room - 8); n <= room - 4; n++) {
            if (3 + vlqLen(n) + n == room) return n;
        }
        return -1;
    }

    private static int vlqLen(int v) {
        int n = 1;
        while ((v >>>= 7) != 0) n++;
        return n;
    }

    private static void writeVlq(ByteArrayOutputStream o, int v) {
        int n = vlqLen(v);
        for (int i = n - 1; i > 0; i--) o.write(0x80 | ((v >>> (7 * i)) & 0x7F));
        o.write(v & 0x7F);
    }

    // ---------------------------------------------------------------- video

    /** ISO base media boxes: "ftyp" (3gp4 or isom) and a "free" box of filler up to size. */
    static byte[] isoBoxes(int size, String ext, int seed) {
        size = Math.max(size, 32);
        byte[] b = new byte[size];
        fill(b, 0, size, seed);
        String brand = ext.startsWith("3g") ? "3gp4" : "isom";
        be32(b, 0, 24);
        put(b, 4, "ftyp");
        put(b, 8, brand);
        be32(b, 12, 0x200);
        put(b, 16, brand);
        put(b, 20, ext.startsWith("3g") ? "3gp5" : "mp41");
        be32(b, 24, size - 24);
        put(b, 28, "free");
        return b;
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) b[off + i] = (byte) s.charAt(i);
    }
}
