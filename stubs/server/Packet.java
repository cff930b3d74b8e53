// Stand-in for the app's servers (not the real service): a small builder for the
// client's framed packets.  Frame: AA | type:u8 | total:U32 little-endian (6 + body) | body.
// The framing is the one PeerBoxParser reads.
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class Packet {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** One unsigned/signed byte (low 8 bits). */
    public Packet u8(int v) { out.write(v & 0xFF); return this; }

    /** U32: 4 bytes little-endian (the client's readUInt32). */
    public Packet u32(long v) {
        out.write((int) (v & 0xFF));
        out.write((int) ((v >>> 8) & 0xFF));
        out.write((int) ((v >>> 16) & 0xFF));
        out.write((int) ((v >>> 24) & 0xFF));
        return this;
    }

    /** B32: 4 bytes big-endian (the client's readInt32, type 34 duration/size). */
    public Packet b32(int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
        return this;
    }

    /** STR: U32 byte length + UTF-8 bytes (null is sent as ""). */
    public Packet str(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        u32(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    /** SSTR: u8 byte length + UTF-8 bytes (cut to 255 bytes). */
    public Packet sstr(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        int n = Math.min(b.length, 255);
        u8(n);
        out.write(b, 0, n);
        return this;
    }

    /** IMG: U32 length + image bytes. */
    public Packet img(byte[] b) {
        if (b == null) b = new byte[0];
        u32(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    /** Raw bytes (e.g. a nested frame). */
    public Packet raw(byte[] b) {
        if (b != null) out.write(b, 0, b.length);
        return this;
    }

    /** Body bytes so far. */
    public byte[] body() { return out.toByteArray(); }

    public int size() { return out.size(); }

    /** The framed packet: AA type U32(6 + body length) body. */
    public byte[] frame(int type) {
        byte[] body = out.toByteArray();
        Packet f = new Packet();
        f.u8(0xAA).u8(type).u32(6L + body.length).raw(body);
        return f.out.toByteArray();
    }

    /** Type 7 ErrorInfo {code, message}. */
    public static byte[] error(int code, String msg) {
        return new Packet().u32(code).str(msg).frame(7);
    }

    /** Type 12 string. */
    public static byte[] text(String s) {
        return new Packet().str(s).frame(12);
    }

    /** Hex dump, for logs. */
    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
