// Stand-in for the app's servers (not the real service): the media side of the stand-in server,
// called by StandInServer before its own dispatch (uploads, ranged and ed2k proxy downloads, and the media fetches).
//
// Routes (paths may carry any prefix, e.g. "//host/..."; the host is never looked at):
//   GET  /files/item/<id>, /files/song/<id>   the download links of DownloadItem.ashx and
//        DownloadSongURL.ashx: "Range: bytes=a-b" -> 206 + Content-Range "bytes a-b/<total>" +
//        Content-Length (the "bytes=0-1" size probe and the 153600-byte parts); no Range -> 200.
//   GET  /files/pic/<id>[?w=&h=]              picture for ImagePreview: the uploaded bytes,
//        else the item's blank picture (w/h, when given, pick the size of a blank PNG instead).
//   GET  /img/<name>[?w=&h=]                  a blank image fetched by path (PNG; .jpg names JPEG).
//   GET  /stream/<id>                         the item's file over HTTP (streamUrl + token), Range ok.
//   GET  .../DownloadPreview.ashx?SongID=     the song preview: silent MP3, chunked, no
//        Content-Length (bytes 2..5 read as a large number, see MediaFiles.mp3); unknown song -> type 7.
//   POST .../UploadFile.ashx?vimei=&Title=&Tags=&CategoryID=&ContentType=   multipart upload:
//        the file part is stored (memory + target/stand-in-uploads/), an "item" record is added
//        (user = the nick of the "user" record whose vimei matches, channel = CategoryID), and the
//        reply is one type-7 packet (code 0 and a thank-you naming the title).
//   POST <empty path or "/"> with an XML body <Packet><Search>...   ed2k proxy search: the
//        "ed2k" records whose name holds every keyword, whose extension is in <Format> and whose
//        size is below <Size>; XML File/Name/Hash/Size/Bitrate/Length/Sources, Content-Length set.
//   POST <empty path or "/"> with <Packet><Download>...             initial ed2k download: 200.
//   POST /cgi-bin/p2http.pl (X-HASH, Range)  one part: the "ed2k" record's state picks the
//        packet: ok -> AA 0C U32(10+n) U32 n <n bytes>; queued -> AA 07 U32 2A pp ff ii [STR message];
//        copyright -> a type-2 packet with one song (total <= 127).
// Stand-in-only admin path (for tests): GET http://<any host>/standin-admin/ed2k?zlib=1|0 makes the ed2k
// search replies zlib-compressed (78 9C ...) or raw (the default); the reply is text.
//
// Data-file keys used here (kind TAB key=value ...):
//   item  id, type (video|picture|audio|ringtone), ext, size (bytes), width, height (pictures),
//         user, channel, title, tags (the last four are set on uploads)
//   song  id, title, artist, album, year, price, size, duration, bitrate (size = file bytes)
//   ed2k  name, size, hash (32 hex), bitrate, length, sources, state ok|queued|copyright,
//         progress (0-100, queued), redirect (proxy id, queued), polls (queued answers before
//         the parts are served; default: always queued), message (text of the queued answers),
//         song (song id named by a copyright answer)
//   user  vimei, nick (the uploader is the user whose vimei the upload names)
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

public final class MediaRoutes {
    /** Part size of the client's ranged and proxy downloads. */
    static final int PART = 153600;
    /** Wait before the ed2k search reply, so it comes after the catalogue search reply. */
    static final long ED2K_SEARCH_DELAY_MS = 1500;

    static volatile boolean ed2kZlib = false;
    /** Queued answers given so far, by lower-cased hash. */
    private static final Map<String, Integer> POLLS = new ConcurrentHashMap<>();

    private MediaRoutes() {}

    static boolean handle(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        List<String> segs = new ArrayList<>();
        for (String s : (path == null ? "" : path).split("/")) if (!s.isEmpty()) segs.add(s);
        String last = segs.isEmpty() ? "" : segs.get(segs.size() - 1).toLowerCase(Locale.ROOT);
        if (body == null) body = new byte[0];

        if (segs.isEmpty() && method.equals("POST")) {
            String xml = new String(body, StandardCharsets.UTF_8);
            if (xml.contains("<Search>")) { ed2kSearch(ex, xml); return true; }
            if (xml.contains("<Download>")) { ed2kInitial(ex, xml); return true; }
            return false;
        }
        if (last.equals("p2http.pl")) { ed2kPart(ex); return true; }
        if (last.equals("uploadfile.ashx")) { upload(ex, q, body); return true; }
        if (last.equals("downloadpreview.ashx")) { preview(ex, q); return true; }

        for (int i = 0; i < segs.size() - 1; i++) {
            String s = segs.get(i).toLowerCase(Locale.ROOT);
            if (s.equals("standin-admin") && segs.get(i + 1).equalsIgnoreCase("ed2k")) {
                admin(ex, q);
                return true;
            }
            if (s.equals("files") && i + 2 == segs.size() - 1) {
                String kind = segs.get(i + 1).toLowerCase(Locale.ROOT);
                String id = digits(segs.get(i + 2));
                if (kind.equals("item")) { file(ex, Store.find("item", "id", id), "item " + id); return true; }
                if (kind.equals("song")) { file(ex, Store.find("song", "id", id), "song " + id); return true; }
                if (kind.equals("pic")) { picture(ex, Store.find("item", "id", id), q, id); return true; }
            }
            if (s.equals("img") && i + 1 == segs.size() - 1) { image(ex, segs.get(i + 1), q); return true; }
            if (s.equals("stream") && i + 1 == segs.size() - 1) {
                String id = digits(segs.get(i + 1));
                file(ex, Store.find("item", "id", id), "stream " + id);
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ files, images, preview

    /** The whole file of a record, served with the Range rules of /files/item above. */
    private static void file(HttpExchange ex, Map<String, String> rec, String what) throws IOException {
        if (rec == null) {
            log("no such record for " + what + ": " + ex.getRequestURI());
            send(ex, 404, "text/plain", ("no " + what).getBytes(StandardCharsets.UTF_8));
            return;
        }
        rec = copy(rec);
        ranged(ex, MediaFiles.fileOf(rec), mime(MediaFiles.extOf(rec)));
    }

    /** A copy of a record, taken under the store's lock (requests may change records). */
    private static Map<String, String> copy(Map<String, String> rec) {
        synchronized (Store.class) {
            return new LinkedHashMap<>(rec);
        }
    }

    /** 206 + Content-Range + Content-Length for "Range: bytes=a-b" (b inclusive, cut at the end). */
    private static void ranged(HttpExchange ex, byte[] data, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int total = data.length;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            send(ex, 200, type, data);
            return;
        }
        Matcher m = Pattern.compile("bytes\\s*=\\s*(\\d*)\\s*-\\s*(\\d*)").matcher(range);
        if (!m.find() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, type, data);
            return;
        }
        long a;
        long b;
        if (m.group(1).isEmpty()) {             // suffix: the last n bytes
            a = Math.max(0, total - Long.parseLong(m.group(2)));
            b = total - 1;
        } else {
            a = Long.parseLong(m.group(1));
            b = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
        }
        if (a >= total || a > b) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (b - a + 1)];
        System.arraycopy(data, (int) a, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + total);
        send(ex, 206, type, part);
    }

    /** /files/pic/<id>: the picture for ImagePreview. */
    private static void picture(HttpExchange ex, Map<String, String> rec, Map<String, String> q, String id)
            throws IOException {
        int w = MediaFiles.intOf(first(q, "w", "iconw", "width"), -1);
        int h = MediaFiles.intOf(first(q, "h", "iconh", "height"), -1);
        byte[] up = MediaFiles.UPLOADS.get(id);
        if (rec != null) rec = copy(rec);
        String ext = rec == null ? "png" : MediaFiles.extOf(rec);
        boolean isPicture = isImageExt(ext);
        if (up != null && isPicture) {
            send(ex, 200, mime(ext), up);
        } else if (rec != null && isPicture && w < 0 && h < 0) {
            send(ex, 200, mime(ext), MediaFiles.fileOf(rec));
        } else {
            if (rec == null) log("picture of unknown item " + id + ", sending a blank one");
            int[] d = fitDims(w, h, 176, 144);
            send(ex, 200, "image/png", MediaFiles.png(d[0], d[1], MediaFiles.colour(MediaFiles.intOf(id, 0)), 0));
        }
    }

    /** /img/<name>: a blank image (PNG; JPEG for .jpg names). Size from w/h or "<W>x<H>" in the name. */
    private static void image(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        int w = MediaFiles.intOf(first(q, "w", "iconw", "width"), -1);
        int h = MediaFiles.intOf(first(q, "h", "iconh", "height"), -1);
        Matcher m = Pattern.compile("(\\d{1,4})x(\\d{1,4})").matcher(name);
        if (w < 0 && h < 0 && m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        int[] d = fitDims(w, h, 64, 64);
        int colour = MediaFiles.colour(name.hashCode());
        String ext = MediaFiles.extOf(name);
        byte[] img = (ext.equals("jpg") || ext.equals("jpeg")) ? MediaFiles.jpeg(d[0], d[1], colour, 0) : null;
        if (img != null) send(ex, 200, "image/jpeg", img);
        else send(ex, 200, "image/png", MediaFiles.png(d[0], d[1], colour, 0));
    }

    /** Width and height for a generated image; the client refuses width + height > 1500. */
    private static int[] fitDims(int w, int h, int dw, int dh) {
        if (w <= 0 && h <= 0) { w = dw; h = dh; }
        else if (w <= 0) w = h;
        else if (h <= 0) h = w;
        w = Math.min(w, 1000);
        h = Math.min(h, 1000);
        while (w + h > 1500) { w = w * 3 / 4; h = h * 3 / 4; }
        return new int[] {Math.max(w, 1), Math.max(h, 1)};
    }

    /** DownloadPreview.ashx?SongID=&Size=: a silent MP3 clip, chunked. */
    private static void preview(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = digits(first(q, "songid", "itemid", "id"));
        Map<String, String> song = Store.find("song", "id", id);
        if (song == null) {
            log("preview of unknown song " + id);
            chunked(ex, "application/octet-stream", Packet.error(1, "no such song"));
            return;
        }
        int kb = Math.max(MediaFiles.intOf(q.get("size"), 50), 1);
        int songSize = MediaFiles.intOf(song.get("size"), kb * 1024);
        int len = Math.max(Math.min(kb * 1024, songSize), 10 * MediaFiles.MP3_FRAME);
        chunked(ex, "audio/mpeg", MediaFiles.mp3(len, false, MediaFiles.intOf(id, 0)));
    }

    // ------------------------------------------------------------------ upload

    private static void upload(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (ctype != null) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
            if (m.find()) boundary = m.group(1).trim();
        }
        Part part = boundary == null ? null : firstPart(body, boundary);
        if (part == null) {
            log("upload without a complete file part (cancelled?), " + body.length + " bytes: " + ex.getRequestURI());
            replyPacket(ex, Packet.error(1, "incomplete upload"));
            return;
        }
        String vimei = q.get("vimei");
        Map<String, String> user = vimei == null ? null : Store.find("user", "vimei", vimei);
        if (user == null) {
            log("upload from unknown vimei " + vimei);
            replyPacket(ex, Packet.error(2, "unknown user"));
            return;
        }
        int contentType = MediaFiles.intOf(q.get("contenttype"), 5);
        String ext = MediaFiles.extOf(part.fileName);
        if (ext.isEmpty() || ext.length() > 4) ext = sniffExt(part.data, contentType);
        boolean video = ext.equals("3gp") || ext.equals("mp4") || (contentType == 5 && !isImageExt(ext));
        String title = q.getOrDefault("title", "");
        if (title.equals("null")) title = "";
        String id = String.valueOf(Store.nextId());
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("id", id);
        rec.put("channel", digits(q.getOrDefault("categoryid", "0")));
        rec.put("title", title.isEmpty() ? part.fileName : title);
        rec.put("type", video ? "video" : "picture");
        rec.put("ext", ext);
        rec.put("size", String.valueOf(part.data.length));
        rec.put("user", nickOf(user));
        String tags = q.getOrDefault("tags", "");
        rec.put("tags", tags.equals("null") ? "" : tags);
        rec.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        rec.put("uploaded", "1");
        if (contentType == 250) rec.put("avatar", "1");
        MediaFiles.UPLOADS.put(id, part.data);
        Store.add("item", rec);
        if (contentType == 250) Store.set(user, "avatar", id);
        saveCopy(id, ext, part.data);
        log("upload stored as item " + id + " (" + rec.get("type") + ", " + part.data.length + " bytes, channel "
                + rec.get("channel") + ", user " + rec.get("user") + ")");
        replyPacket(ex, Packet.error(0, "Thank you for your upload. \"" + title + "\" is now in your channel, where other"
                + " members can watch it, rate it and comment on it."));
    }

    private static String nickOf(Map<String, String> user) {
        for (String k : new String[] {"nick", "name", "user", "login"}) {
            String v = user.get(k);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    private static final class Part {
        String fileName = "";
        byte[] data;
    }

    /** The first part of a multipart body; null when its closing delimiter is missing. */
    private static Part firstPart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        if (start < 0) return null;
        int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (hdrEnd < 0) return null;
        String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
        int dataStart = hdrEnd + 4;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
        if (end < 0) return null;
        Part p = new Part();
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        if (m.find()) p.fileName = m.group(1);
        p.data = new byte[end - dataStart];
        System.arraycopy(body, dataStart, p.data, 0, p.data.length);
        return p;
    }

    private static String sniffExt(byte[] d, int contentType) {
        if (d.length > 8 && (d[0] & 0xFF) == 0x89 && d[1] == 'P') return "png";
        if (d.length > 2 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) return "jpg";
        if (d.length > 12 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') {
            return (d[8] == '3' && d[9] == 'g') ? "3gp" : "mp4";
        }
        return contentType == 5 ? "3gp" : "jpg";
    }

    private static void saveCopy(String id, String ext, byte[] data) {
        try {
            Path dir = Paths.get("target", "stand-in-uploads");
            Files.createDirectories(dir);
            Files.write(dir.resolve(id + "." + ext), data);
        } catch (Exception e) {
            log("could not keep a copy of upload " + id + ": " + e);
        }
    }

    // ------------------------------------------------------------------ ed2k proxy

    private static void ed2kSearch(HttpExchange ex, String xml) throws IOException {
        String keywords = tag(xml, "KeyWords");
        String searchId = tag(xml, "SearchId");
        String formats = tag(xml, "Format").toLowerCase(Locale.ROOT);
        long maxSize = parseLong(tag(xml, "Size"), Long.MAX_VALUE);
        int max = (int) parseLong(tag(xml, "MaxReplies"), 50);
        List<String> exts = new ArrayList<>();
        for (String f : formats.split(",")) if (!f.trim().isEmpty()) exts.add(f.trim());
        String[] words = keywords.toLowerCase(Locale.ROOT).trim().split("\\s+");

        StringBuilder sb = new StringBuilder();
        sb.append("<Packet>\n\t<SearchResult>\n\t\t<SearchId>").append(clean(searchId)).append("</SearchId>\n");
        int n = 0;
        for (Map<String, String> r : Store.all("ed2k")) {
            if (n >= max) break;
            String name = r.getOrDefault("name", "");
            String lname = name.toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String w : words) if (!w.isEmpty() && !lname.contains(w)) match = false;
            if (!match) continue;
            if (!exts.isEmpty() && !exts.contains(MediaFiles.extOf(name))) continue;
            if (parseLong(r.get("size"), 0) >= maxSize) continue;
            sb.append("\t\t<File>\n");
            el(sb, "Name", clean(name));
            el(sb, "Hash", clean(r.getOrDefault("hash", "")));
            el(sb, "Size", num(r.get("size")));
            el(sb, "Bitrate", num(r.get("bitrate")));
            el(sb, "Length", num(r.get("length")));
            el(sb, "Sources", num(r.get("sources")));
            sb.append("\t\t</File>\n");
            n++;
        }
        sb.append("\t</SearchResult>\n</Packet>\n");
        byte[] out = sb.toString().getBytes(StandardCharsets.UTF_8);
        if (ed2kZlib) out = zlib(out);
        log("ed2k search \"" + keywords + "\" formats [" + formats + "]: " + n + " file(s)" + (ed2kZlib ? ", zlib" : ""));
        try {
            Thread.sleep(ED2K_SEARCH_DELAY_MS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        send(ex, 200, "text/xml; charset=utf-8", out);
    }

    private static void el(StringBuilder sb, String name, String value) {
        sb.append("\t\t\t<").append(name).append('>').append(value).append("</").append(name).append(">\n");
    }

    /** The client's XML reader knows no entities: leave out the characters that would break it. */
    private static String clean(String s) {
        return s == null ? "" : s.replace("<", "").replace(">", "").replace("\r", " ").replace("\n", " ").trim();
    }

    private static String num(String s) {
        return String.valueOf(parseLong(s, 0));
    }

    private static void ed2kInitial(HttpExchange ex, String xml) throws IOException {
        String hash = tag(xml, "Hash");
        Map<String, String> rec = Store.find("ed2k", "hash", hash);
        log("ed2k initial download request for " + hash + " size " + tag(xml, "Size")
                + (rec == null ? " (unknown hash)" : " (" + rec.get("name") + ")"));
        send(ex, 200, "text/plain", new byte[0]);
    }

    private static void ed2kPart(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        String hash = String.valueOf(h.getFirst("X-HASH")).trim();
        Map<String, String> rec = Store.find("ed2k", "hash", hash);
        long start = 0;
        String range = h.getFirst("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes\\s*=\\s*(\\d+)").matcher(range);
            if (m.find()) start = Long.parseLong(m.group(1));
        }
        if (rec != null) rec = copy(rec);
        if (rec == null) {
            log("p2http part for unknown hash " + hash + ": queued");
            send(ex, 200, "application/octet-stream", queued(0, 0, null));
            return;
        }
        String state = rec.getOrDefault("state", "ok").trim().toLowerCase(Locale.ROOT);
        String key = hash.toLowerCase(Locale.ROOT);
        if (state.equals("queued")) {
            int polls = POLLS.merge(key, 1, Integer::sum);
            int limit = MediaFiles.intOf(rec.get("polls"), -1);
            if (limit < 0 || polls <= limit) {
                log("p2http " + rec.get("name") + ": queued (" + polls + ")");
                send(ex, 200, "application/octet-stream",
                        queued(MediaFiles.intOf(rec.get("progress"), 0), MediaFiles.intOf(rec.get("redirect"), 0),
                                rec.get("message")));
                return;
            }
        }
        if (state.equals("copyright")) {
            log("p2http " + rec.get("name") + ": copyright");
            send(ex, 200, "application/octet-stream", copyright(rec));
            return;
        }
        byte[] file = ed2kFile(rec);
        int n = (int) Math.max(0, Math.min(PART, file.length - start));
        Packet p = new Packet().u32(n);
        if (n > 0) {
            byte[] slice = new byte[n];
            System.arraycopy(file, (int) start, slice, 0, n);
            p.raw(slice);
        }
        log("p2http " + rec.get("name") + ": bytes " + start + "+" + n + " of " + file.length);
        send(ex, 200, "application/octet-stream", p.frame(12));
    }

    /** The bytes of an ed2k file: made from its name's extension, its size and its hash. */
    static byte[] ed2kFile(Map<String, String> rec) {
        String name = rec.getOrDefault("name", "");
        int size = (int) parseLong(rec.get("size"), 0);
        return MediaFiles.make(MediaFiles.extOf(name), size, rec.getOrDefault("hash", "").hashCode(),
                MediaFiles.intOf(rec.get("width"), 176), MediaFiles.intOf(rec.get("height"), 144));
    }

    /** "Queued": AA 07 U32 | 2A progress redirectFlag serverId [STR message] (total 10 without one). */
    static byte[] queued(int progress, int redirectTo, String message) {
        Packet p = new Packet().u8(42).u8(Math.max(0, Math.min(100, progress)))
                .u8(redirectTo > 0 ? 1 : 0).u8(redirectTo > 0 ? redirectTo : 0);
        if (message != null && !message.isEmpty()) p.str(message);
        return p.frame(7);
    }

    /** "Copyrighted": a type-2 packet with one song (parental 0), its texts cut to a total <= 127. */
    static byte[] copyright(Map<String, String> rec) {
        Map<String, String> song = rec.get("song") == null ? null : Store.find("song", "id", rec.get("song"));
        String title;
        String artist = "";
        String album = "";
        int id = 0;
        int year = 0;
        int size = (int) parseLong(rec.get("size"), 0);
        int duration = (int) parseLong(rec.get("length"), 0);
        int bitrate = (int) parseLong(rec.get("bitrate"), 0);
        String price = "";
        if (song != null) {
            id = MediaFiles.intOf(song.get("id"), 0);
            title = song.getOrDefault("title", "");
            artist = song.getOrDefault("artist", "");
            album = song.getOrDefault("album", "");
            year = MediaFiles.intOf(song.get("year"), 0);
            Map<String, String> al = Store.find("album", "id", album); // "album" may be an album id
            if (al != null) {
                album = al.getOrDefault("name", "");
                if (year == 0) year = MediaFiles.intOf(al.get("year"), 0);
            }
            price = song.getOrDefault("price", "");
            size = MediaFiles.intOf(song.get("size"), size);
            duration = MediaFiles.intOf(song.get("duration"), duration);
            bitrate = MediaFiles.intOf(song.get("bitrate"), bitrate);
        } else {
            String name = rec.getOrDefault("name", "");
            int dot = name.lastIndexOf('.');
            title = dot > 0 ? name.substring(0, dot) : name;
        }
        // 49 bytes of frame without text; the five strings share the remaining 78.
        title = cut(title, 36);
        artist = cut(artist, 24);
        price = cut(price, 10);
        album = cut(album, 78 - utf8(title) - utf8(artist) - utf8(price));
        Packet p = new Packet().u32(1)
                .u32(id).str(title).str(artist).str(album).u32(year).sstr(price)
                .u32(size).u32(duration).u32(bitrate).u8(0).str("").u8(0);
        return p.frame(2);
    }

    private static int utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    /** s cut to at most max UTF-8 bytes, at a character boundary. */
    private static String cut(String s, int max) {
        if (s == null || max <= 0) return "";
        while (utf8(s) > max) s = s.substring(0, s.length() - 1);
        return s;
    }

    private static void admin(HttpExchange ex, Map<String, String> q) throws IOException {
        String z = q.get("zlib");
        if (z != null) ed2kZlib = z.equals("1") || z.equalsIgnoreCase("true") || z.equalsIgnoreCase("on");
        send(ex, 200, "text/plain", ("ed2k zlib=" + (ed2kZlib ? 1 : 0) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    /** An element's text, its character entities read as an XML reader reads them. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    private static long parseLong(String s, long dflt) {
        if (s == null) return dflt;
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** The leading digits of a path segment or value ("101.3gp" -> "101"). */
    private static String digits(String s) {
        if (s == null) return "";
        s = s.trim();
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? s : s.substring(0, i);
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) {
            String v = q.get(k);
            if (v != null && !v.isEmpty() && !v.equals("null")) return v;
        }
        return null;
    }

    private static boolean isImageExt(String ext) {
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("bmp") || ext.equals("gif");
    }

    static String mime(String ext) {
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "mp3": return "audio/mpeg";
            case "mid": case "midi": return "audio/midi";
            case "amr": return "audio/amr";
            case "3gp": return "video/3gpp";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] zlib(byte[] in) {
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION); // header 78 9C
        d.setInput(in);
        d.finish();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) o.write(buf, 0, d.deflate(buf));
        d.end();
        return o.toByteArray();
    }

    /** A type-7 packet as the whole reply, with Content-Length (UploadListener reads the packet's total). */
    private static void replyPacket(HttpExchange ex, byte[] packet) throws IOException {
        send(ex, 200, "application/octet-stream", packet);
    }

    /** A reply with Content-Length (none for HEAD). */
    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(data);
                }
            }
        }
        ex.close();
    }

    /** A reply without Content-Length (chunked), as NetworkUtil.fetchBytes needs. */
    private static void chunked(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
        ex.close();
    }

    private static void log(String s) {
        System.out.println("[media] " + s);
    }
}
