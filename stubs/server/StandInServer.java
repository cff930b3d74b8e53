// Stand-in for the app's servers (not the real service). It runs as the emulator's HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), receives absolute URLs and answers every
// request in the bytes the client parses (PeerBoxParser), from the data file
// standin-data.txt. State (users, friends, favourites, votes, messages, purchases, ...) lives in
// memory (Store) and is lost at exit.
//
// Build and run:
//   javac -d target/stub-server stubs/server/*.java
//   java -cp target/stub-server StandInServer [port=8099] [data-file=stubs/server/standin-data.txt] [extra data files...]
//
// Stand-in-only ADMIN paths for tests (any host; also reachable directly at http://127.0.0.1:<port>/...):
//   /standin-admin/pay?id=<purchase id>          marks a purchase paid (id as handed out by
//   /standin-admin/pay?imei=<REG>&item=<id>         RegisterPurchase, e.g. PB1003), or the purchases
//                                                   of that phone for that item/song (with none
//                                                   yet, a paid one is recorded ahead of the buy)
//   /standin-admin/purchases                     lists purchases, one per line
//   /standin-admin/dump?kind=<kind>              lists the records of a kind (user, friend, fav, ...)
//   /standin-admin/lengths?on=1|0                packet replies carry their Content-Length, as a
//                                                   server that buffers its reply sends them, or
//                                                   go chunked (the default)
// Admin replies are text/plain. Nothing else ever marks a purchase paid: RegisterPurchase answers
// with an SMS suffix (the purchase id) until then, and "0" (no SMS needed) once it is paid or
// for a free item (price 0).
//
// Dispatch: helper MediaRoutes first (files, images, preview, stream, upload, ed2k proxy), then
// the lower-cased last path segment (with the directory where the name is ambiguous). Unknown
// paths get ErrorInfo{0,""} and are logged.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StandInServer {

    static final int CLIENT_VERSION_DEFAULT = 110;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String file = args.length > 1 ? args[1] : "stubs/server/standin-data.txt";
        Store.load(file);
        for (int i = 2; i < args.length; i++) Store.load(args[i]); // extra data files (tests)
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in server listening on 127.0.0.1:" + port);
        System.out.flush();
    }

    // ------------------------------------------------------------------ transport

    static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            Map<String, String> q = parseQuery(uri.getRawQuery());
            log(ex.getRequestMethod() + " " + uri + (body.length > 0 ? " (" + body.length + " B body)" : ""));
            if (MediaRoutes.handle(ex, path, q, body)) return;
            dispatch(ex, path, q, body);
        } catch (Throwable t) {
            log("ERROR " + t);
            t.printStackTrace();
            try { sendPacket(ex, Packet.error(1, "stand-in error")); } catch (Throwable ignored) { }
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** Packet replies with their Content-Length (admin "lengths"). */
    static volatile boolean packetLengths = false;

    /** Packet replies: 200 without Content-Length (chunked) unless packetLengths. */
    static void sendPacket(HttpExchange ex, byte[] packet) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, packetLengths ? packet.length : 0);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(packet);
        }
    }

    static void sendText(HttpExchange ex, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static void log(String s) {
        System.out.println("[stand-in] " + s);
        System.out.flush();
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { }
    }

    /**
     * Lenient query parsing: names lower-cased, first occurrence wins, '+' is a space, "%h" and
     * "%hh" are bytes; the bytes are read as UTF-8 when valid, else as ISO-8859-1.
     */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq)).trim().toLowerCase(Locale.ROOT);
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!k.isEmpty()) m.putIfAbsent(k, v);
        }
        return m;
    }

    static String decode(String s) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                int d1 = i + 1 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
                if (d1 < 0) { bo.write('%'); continue; }
                int d2 = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
                if (d2 < 0) { bo.write(d1); i += 1; } else { bo.write(d1 * 16 + d2); i += 2; }
            } else if (c == '+') {
                bo.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bo.write(b, 0, b.length);
            }
        }
        byte[] bytes = bo.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** A query value, trimmed; missing and the text "null" give "". */
    static String arg(Map<String, String> q, String key) {
        String v = q.get(key.toLowerCase(Locale.ROOT));
        if (v == null) return "";
        v = v.trim();
        return v.equalsIgnoreCase("null") ? "" : v;
    }

    static int argInt(Map<String, String> q, String key, int dflt) {
        return toInt(arg(q, key), dflt);
    }

    static int toInt(String s, int dflt) {
        if (s == null) return dflt;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    static String get(Map<String, String> r, String key, String dflt) {
        if (r == null) return dflt;
        String v = r.get(key);
        return v == null ? dflt : v;
    }

    static int getInt(Map<String, String> r, String key, int dflt) {
        return toInt(get(r, key, null), dflt);
    }

    // ------------------------------------------------------------------ dispatch

    static void dispatch(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.contains("/standin-admin/")) {
            String text;
            synchronized (Store.class) { text = admin(lower.substring(lower.lastIndexOf('/') + 1), q); }
            sendText(ex, text);
            return;
        }
        String[] segs = lower.split("/");
        List<String> parts = new ArrayList<>();
        for (String s : segs) if (!s.isEmpty()) parts.add(s);
        String name = parts.isEmpty() ? "" : parts.get(parts.size() - 1);
        String dir = parts.size() < 2 ? "" : parts.get(parts.size() - 2);

        // Delays against the client's notify-before-wait races.
        if (name.equals("getcountries.ashx") || name.equals("getinterests.ashx") || name.equals("getroot.ashx")) {
            sleep(500);
        }

        byte[] reply;
        synchronized (Store.class) {
            reply = route(name, dir, q, body);
        }
        if (reply == null) {
            log("UNKNOWN path " + path + " -> ErrorInfo{0,\"\"}");
            reply = Packet.error(0, "");
        }
        sendPacket(ex, reply);
    }

    static byte[] route(String name, String dir, Map<String, String> q, byte[] body) {
        switch (name) {
            // startup / settings
            case "registercustomer.ashx": return registerCustomer(q);
            case "getupgradeurl.ashx": return upgrade(q);
            case "appentry.ashx": return appEntry(q);
            case "getcountries.ashx": return countries();
            case "getinterests.ashx": return interests();
            case "updatesettings.ashx": return updateSettings(q);
            // music catalogue
            case "catalogentry.ashx": return catalogEntry();
            case "getalbumsandartists.ashx": return albumEntries(albums(a -> true, "featured"));
            case "getbonussongsandalbums.ashx": return bonusAlbums(q);
            case "getbonusnewreleases.ashx": return songEntries(albums(a -> flag(a, "bonus") && flag(a, "new"), null));
            case "getnewreleases.ashx": return albumEntries(albums(a -> flag(a, "new"), null));
            case "getfeaturedalbums.ashx": return albumEntries(albums(a -> flag(a, "featured"), null));
            case "gethotpicks.ashx": return songEntries(albums(a -> flag(a, "hot"), null));
            case "getartists.ashx": return artists(q);
            case "getalbumsbyartist.ashx": return albumsByArtist(q);
            case "getalbumdetails.ashx": return albumDetails(q);
            // songs, search, previews
            case "search.ashx":
                if (dir.equals("ringtones")) return ringtoneSearch(q);
                if (dir.equals("upload")) return uploadSearch(q);
                return songSearch(q);
            case "getsongbymetainfo.ashx": return songByMeta(q);
            case "getsimilarsongs.ashx": return similarSongs(q);
            case "getsongdetails.ashx": return songDetails(q);
            case "downloadsongurl.ashx": return songUrl(q);
            case "addtowishlist.ashx": return record("wish", q, "Added to wish list");
            case "checkcontent.ashx": return checkContent(q);
            // channels, items, media links
            case "getroot.ashx": return dir.equals("ringtones") ? ringtoneRoot() : uploadRoot();
            case "gettop.ashx": q.put("listtype", "top"); return ringtoneSearch(q);
            case "getnew.ashx": q.put("listtype", "new"); return ringtoneSearch(q);
            case "channelsbrowse.ashx": return channelsBrowse();
            case "getchannelitems.ashx": return channelItems(q);
            case "getitemdetails.ashx": return itemDetails(dir, q);
            case "streamitem.ashx": return streamItem(q);
            case "downloaditem.ashx": return downloadItem(q);
            case "itemvote.ashx": return itemVote(q);
            case "favoritesadd.ashx": return favoriteAdd(q);
            case "favoritesremove.ashx": return favoriteRemove(q);
            case "retireitem.ashx": return retireItem(q);
            case "registerbonus.ashx": return registerBonus(q);
            case "registerpurchase.ashx": return registerPurchase(q);
            // accounts, social, messaging
            case "userlogin.ashx": return login(q);
            case "usercreate.ashx": return createUser(q);
            case "userforgotpassword.ashx": return forgotPassword(q);
            case "userprofile.ashx": return userProfile(q);
            case "userupdate.ashx": return userUpdate(q);
            case "addfriend.ashx": return addFriend(q);
            case "removefriend.ashx": return removeFriend(q);
            case "setavatar.ashx": return setAvatar(q);
            case "getcontacts.ashx": return contacts(q);
            case "getfriends.ashx": return friends(q);
            case "getfriendof.ashx": return friendOf(q);
            case "userssearch.ashx": return usersSearch(q);
            case "getuserstats.ashx": return userStats(q);
            case "uservote.ashx": return userVote(q);
            case "getmessages.ashx": return getMessages(q);
            case "sendmessage.ashx": return sendMessage(q, body, 0);
            case "commentitem.ashx": return sendMessage(q, body, argInt(q, "itemid", 0));
            case "reportspam.ashx": return reportSpam(q);
            case "triviaquestion.ashx": return triviaQuestion(q);
            case "triviaanswer.ashx": return triviaAnswer(q);
            case "requestsupport.ashx": return record("support", q, "Request sent");
            case "sendfeedback.ashx": return record("feedback", q, "Thank you");
            case "invitefriendmultiple.ashx": return record("invite", q, "Invitations sent");
            case "recommendfilemultiple.ashx": return recommend(q);
            // logging: replies are ignored
            case "logsmsattempt.ashx":
            case "logidentifyp2p.ashx":
            case "loged2kadd.ashx":
            case "loged2kdownload.ashx":
                return record("log", q, "OK");
            default:
                return null;
        }
    }

    static boolean flag(Map<String, String> r, String key) {
        return "1".equals(get(r, key, "0").trim());
    }

    static Map<String, String> copy(Map<String, String> q) {
        return new LinkedHashMap<>(q);
    }

    /** Stores the request as a record of this kind and answers ErrorInfo{0,msg}. */
    static byte[] record(String kind, Map<String, String> q, String msg) {
        Map<String, String> r = copy(q);
        r.put("at", LocalDateTime.now().toString());
        Store.add(kind, r);
        return Packet.error(0, msg);
    }

    static Map<String, String> config() {
        Map<String, String> c = Store.find("config", "id", "main");
        return c == null ? new LinkedHashMap<>() : c;
    }

    // ------------------------------------------------------------------ admin

    static String admin(String op, Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        switch (op) {
            case "pay": {
                int n = 0;
                for (Map<String, String> p : Store.all("purchase")) {
                    boolean hit = !arg(q, "id").isEmpty() ? p.get("id").equalsIgnoreCase(arg(q, "id"))
                            : p.get("imei").equals(arg(q, "imei")) && p.get("item").equals(arg(q, "item"));
                    if (hit) { Store.set(p, "paid", "1"); n++; sb.append("paid ").append(p.get("id")).append('\n'); }
                }
                if (n == 0 && !arg(q, "item").isEmpty()) {   // paid ahead: the phone's next purchase of the item answers "0"
                    Map<String, String> p = purchase(q, "purchase");
                    Store.set(p, "item", arg(q, "item"));
                    Store.set(p, "paid", "1");
                    sb.append("paid ").append(p.get("id")).append('\n');
                } else if (n == 0) sb.append("no such purchase\n");
                return sb.toString();
            }
            case "purchases":
                for (Map<String, String> p : Store.all("purchase")) sb.append(line(p)).append('\n');
                return sb.toString();
            case "dump":
                for (Map<String, String> p : Store.all(arg(q, "kind"))) sb.append(line(p)).append('\n');
                return sb.toString();
            case "lengths":
                packetLengths = arg(q, "on").equals("1");
                return "lengths=" + (packetLengths ? 1 : 0) + "\n";
            default:
                return "admin ops: pay?id= | pay?imei=&item= | purchases | dump?kind= | lengths?on=\n";
        }
    }

    static String line(Map<String, String> r) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : r.entrySet()) {
            if (sb.length() > 0) sb.append('\t');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ startup

    /** A fresh activation code per phone (the same phone, by its imei, keeps its code). */
    static byte[] registerCustomer(Map<String, String> q) {
        String phone = arg(q, "imei");
        Map<String, String> a = phone.isEmpty() ? null : Store.find("activation", "imei", phone);
        if (a == null) {
            a = new LinkedHashMap<>();
            a.put("imei", phone);
            a.put("model", arg(q, "phonemodel"));
            a.put("code", String.valueOf(100000 + Store.all("activation").size() + 1));
            Store.add("activation", a);
        }
        log("activation code " + a.get("code") + " for phone '" + phone + "'");
        return Packet.text(a.get("code"));
    }

    /** "<url> <text>" when the data names a newer build, else an empty type 12. */
    static byte[] upgrade(Map<String, String> q) {
        int client = argInt(q, "clientversion", CLIENT_VERSION_DEFAULT);
        Map<String, String> best = null;
        for (Map<String, String> u : Store.all("upgrade")) {
            if (getInt(u, "version", 0) > client && (best == null || getInt(u, "version", 0) > getInt(best, "version", 0))) best = u;
        }
        if (best == null) return Packet.text("");
        return Packet.text(get(best, "url", "") + " " + get(best, "text", ""));
    }

    /** Type 16 AppEntry. */
    static byte[] appEntry(Map<String, String> q) {
        Map<String, String> c = config();
        String host = get(c, "host", "app.standin.example");

        // files: proxies.met from the proxy records, every line CRLF-terminated
        StringBuilder met = new StringBuilder();
        for (Map<String, String> p : Store.all("proxy")) {
            met.append(get(p, "ip", "p2p.local/")).append(' ')
               .append(get(p, "host", "p2p.local/")).append(' ')
               .append(get(p, "name", "p2p.local/")).append(' ')
               .append(get(p, "id", "1")).append("\r\n");
        }
        Packet files = new Packet().u8(1).sstr("proxies.met").str(met.toString());

        // billing: one parameter table (code, SMS number, SMS text, slot -> price text)
        List<Map<String, String>> prices = Store.all("price");
        Packet bill = new Packet().u32(1)
                .u32(getInt(c, "billingcode", 1)).u32(0).u8(0).u8(0).str("")
                .str(get(c, "smsnumber", "free")).str(get(c, "smstext", ""))
                .u32(prices.size());
        for (Map<String, String> p : prices) bill.u8(getInt(p, "slot", 0)).str(get(p, "text", "0"));

        Packet cfg = new Packet()
                .u32(getInt(c, "home", 1)).u8(0)
                .u32(getInt(c, "prepaid", 0))
                .u32(getInt(c, "pagesize", 10))
                .str(host + get(c, "pathprefix", "/110"))
                .str("http://" + host)
                .str("http://" + host + "/stream/");

        Packet p = new Packet().u32(0)
                .raw(files.frame(8))
                .raw(bill.frame(65))
                .raw(Packet.text(get(c, "mcc", "0")))
                .raw(Packet.text(get(c, "mnc", "0")))
                .raw(Packet.text(""))
                .raw(cfg.frame(67));
        return p.frame(16);
    }

    /** Type 18; entry 0 is "no filter". names = code, values = display name (sent as Country=). */
    static byte[] countries() {
        List<Map<String, String>> l = Store.all("country");
        Packet p = new Packet().u32(l.size());
        for (Map<String, String> c : l) p.str(get(c, "code", "")).str(get(c, "name", ""));
        return p.frame(18);
    }

    /** Type 17 interests (id, name). */
    static byte[] interests() {
        List<Map<String, String>> l = Store.all("interest");
        Packet p = new Packet().u32(l.size());
        for (Map<String, String> c : l) p.str(get(c, "id", "")).str(get(c, "name", ""));
        return p.frame(17);
    }

    static byte[] updateSettings(Map<String, String> q) {
        String imei = arg(q, "imei");
        Map<String, String> d = Store.find("device", "imei", imei);
        if (d == null) {
            d = new LinkedHashMap<>();
            d.put("imei", imei);
            Store.add("device", d);
        }
        Store.set(d, "smsnotification", arg(q, "smsnotification"));
        Map<String, String> u = userByVimei(q);
        if (u != null) Store.set(u, "smsnotification", arg(q, "smsnotification"));
        return Packet.error(0, "Settings saved");
    }

    // ------------------------------------------------------------------ catalogue

    static List<Map<String, String>> letterGroups() {
        return Store.all("lettergroup");
    }

    static boolean inGroup(String name, Map<String, String> g) {
        String from = get(g, "from", "A"), to = get(g, "to", "Z");
        String first = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        return first.compareTo(from) >= 0 && first.compareTo(to) <= 0;
    }

    /** Type 1 with two registries: [0] music (artists, genres, albums), [1] bonus (bonus songs, top songs). */
    static byte[] catalogEntry() {
        List<Map<String, String>> groups = letterGroups();
        List<Map<String, String>> genres = Store.all("genre");
        List<Map<String, String>> artists = Store.all("artist");

        List<String> groupNames = new ArrayList<>();
        for (Map<String, String> g : groups) groupNames.add(get(g, "name", "?"));
        List<String> genreNames = new ArrayList<>();
        for (Map<String, String> g : genres) genreNames.add(get(g, "name", "?"));

        // registry 0: music
        Packet musicRegistry = new Packet().u8(1).u32(5);
        musicRegistry.raw(section(1, groupNames));
        musicRegistry.raw(section(3, genreNames));
        musicRegistry.raw(section(2, groupNames));
        Packet byLetter = new Packet().u32(1).u32(groups.size());
        for (Map<String, String> g : groups) {
            int n = 0;
            for (Map<String, String> a : artists) if (inGroup(get(a, "name", ""), g)) n++;
            byLetter.u32(n).sstr(get(g, "name", "?")).u8(0);
        }
        musicRegistry.raw(byLetter.frame(3));
        Packet byGenre = new Packet().u32(3).u32(genres.size());
        for (Map<String, String> g : genres) {
            int n = 0;
            for (Map<String, String> a : artists) if (get(a, "genre", "").equals(get(g, "id", ""))) n++;
            byGenre.u32(n).sstr(get(g, "name", "?")).u8(0);
        }
        musicRegistry.raw(byGenre.frame(3));

        // registry 1: bonus
        List<String> bonusArtists = new ArrayList<>();
        for (Map<String, String> a : artists) if (flag(a, "bonus")) bonusArtists.add(get(a, "name", "?"));
        Packet bonusRegistry = new Packet().u8(2).u32(2);
        bonusRegistry.raw(section(5, bonusArtists));
        bonusRegistry.raw(section(6, genreNames));

        Packet p = new Packet().u32(1).u32(2).raw(musicRegistry.frame(4)).raw(bonusRegistry.frame(4));
        return p.frame(1);
    }

    static byte[] section(int id, List<String> tags) {
        Packet s = new Packet().u32(id);
        if (tags == null) s.u8(0);
        else {
            s.u8(1).u32(tags.size());
            for (String t : tags) s.sstr(t);
        }
        return s.frame(11);
    }

    interface Filter { boolean ok(Map<String, String> r); }

    static List<Map<String, String>> albums(Filter f, String orderFlag) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : Store.all("album")) if (f.ok(a)) out.add(a);
        if (orderFlag != null) out.sort(Comparator.comparing(a -> flag(a, orderFlag) ? 0 : 1));
        return out;
    }

    static Map<String, String> artistOf(Map<String, String> album) {
        return Store.find("artist", "id", get(album, "artist", ""));
    }

    /** Type 10: album entries (type 1 = album, type2 2 = its artist). */
    static byte[] albumEntries(List<Map<String, String>> albums) {
        Packet p = new Packet().u32(albums.size());
        for (Map<String, String> a : albums) {
            Map<String, String> ar = artistOf(a);
            p.u8(1).u32(getInt(a, "id", 0)).str(get(a, "name", ""))
             .u8(2).u32(getInt(ar, "id", 0)).str(get(ar, "name", ""))
             .u8(flag(a, "featured") ? 1 : 0).u8(0);
        }
        return p.frame(10);
    }

    /** Songs of ArtistID's albums, bonus albums first (0 = all bonus albums). */
    static byte[] bonusAlbums(Map<String, String> q) {
        String artist = arg(q, "artistid");
        if (artist.isEmpty() || artist.equals("0")) return songEntries(albums(a -> flag(a, "bonus"), null));
        return songEntries(albums(a -> get(a, "artist", "").equals(artist), "bonus"));
    }

    /** Type 10 song entries of these albums (type 1 = album, type2 3 = the song, whose id2 the song lists open). */
    static byte[] songEntries(List<Map<String, String>> albums) {
        List<Map<String, String>> songs = new ArrayList<>();
        for (Map<String, String> a : albums) songs.addAll(songsOfAlbum(get(a, "id", "")));
        Packet p = new Packet().u32(songs.size());
        for (Map<String, String> s : songs) {
            Map<String, String> a = Store.find("album", "id", get(s, "album", ""));
            p.u8(1).u32(getInt(a, "id", 0)).str(get(a, "name", ""))
             .u8(3).u32(getInt(s, "id", 0)).str(get(s, "title", "")).u8(0).u8(0);
        }
        return p.frame(10);
    }

    /**
     * Type 5 artists of Catalog (1 = by letter group, 3 = by genre, 5 = bonus, other = all).
     * The chosen group/genre is the 1-based Page (as FeaturedSectionScreen sends it) or, when
     * Page is 0, the 1-based Criteria.
     */
    static byte[] artists(Map<String, String> q) {
        int catalog = argInt(q, "catalog", 0);
        int page = argInt(q, "page", 0);
        int pick = page > 0 ? page : argInt(q, "criteria", 0);
        List<Map<String, String>> out = new ArrayList<>();
        List<Map<String, String>> groups = letterGroups();
        List<Map<String, String>> genres = Store.all("genre");
        for (Map<String, String> a : Store.all("artist")) {
            boolean ok;
            if (catalog == 1 || catalog == 2) ok = pick < 1 || pick > groups.size() || inGroup(get(a, "name", ""), groups.get(pick - 1));
            else if (catalog == 3 || catalog == 6) ok = pick < 1 || pick > genres.size() || get(a, "genre", "").equals(get(genres.get(pick - 1), "id", ""));
            else if (catalog == 5) ok = flag(a, "bonus");
            else ok = true;
            if (ok) out.add(a);
        }
        Packet p = new Packet().u32(out.size());
        for (Map<String, String> a : out) p.u32(getInt(a, "id", 0)).str(get(a, "name", ""));
        return p.frame(5);
    }

    static byte[] albumsByArtist(Map<String, String> q) {
        String artist = arg(q, "artistid");
        List<Map<String, String>> l = albums(a -> get(a, "artist", "").equals(artist), null);
        Packet p = new Packet().u32(l.size());
        for (Map<String, String> a : l) p.u32(getInt(a, "id", 0)).str(get(a, "name", ""));
        return p.frame(5);
    }

    static List<Map<String, String>> songsOfAlbum(String albumId) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> s : Store.all("song")) if (get(s, "album", "").equals(albumId)) l.add(s);
        l.sort(Comparator.comparingInt(s -> getInt(s, "track", 0)));
        return l;
    }

    /** Type 6 album with its songs. */
    static byte[] albumDetails(Map<String, String> q) {
        Map<String, String> a = Store.find("album", "id", arg(q, "albumid"));
        if (a == null) return Packet.error(1, "No such album");
        List<Map<String, String>> songs = songsOfAlbum(get(a, "id", ""));
        Packet p = new Packet().str(get(a, "name", "")).u32(songs.size()).u32(getInt(a, "id", 0)).u8(0);
        for (Map<String, String> s : songs) {
            p.u32(getInt(s, "id", 0)).str(get(s, "title", "")).str(get(s, "artist", ""))
             .u32(songYear(s)).sstr(get(s, "price", "")).u32(getInt(s, "size", 0))
             .u32(getInt(s, "duration", 0)).u32(getInt(s, "bitrate", 128)).u8(0).str(songFile(s));
        }
        return p.frame(6);
    }

    static int songYear(Map<String, String> s) {
        int y = getInt(s, "year", 0);
        if (y == 0) y = getInt(Store.find("album", "id", get(s, "album", "")), "year", 0);
        return y;
    }

    static String songFile(Map<String, String> s) {
        return get(s, "artist", "") + " - " + get(s, "title", "") + "." + get(s, "ext", "mp3");
    }

    static String albumName(Map<String, String> s) {
        return get(Store.find("album", "id", get(s, "album", "")), "name", "");
    }

    // ------------------------------------------------------------------ songs

    /** Type 2 songs. */
    static byte[] songs(List<Map<String, String>> l) {
        Packet p = new Packet().u32(l.size());
        for (Map<String, String> s : l) {
            p.u32(getInt(s, "id", 0)).str(get(s, "title", "")).str(get(s, "artist", ""))
             .str(albumName(s)).u32(songYear(s)).sstr(get(s, "price", ""))
             .u32(getInt(s, "size", 0)).u32(getInt(s, "duration", 0)).u32(getInt(s, "bitrate", 128))
             .u8(0).str(songFile(s)).u8(0);
        }
        return p.frame(2);
    }

    static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    static <T> List<T> page(List<T> l, Map<String, String> q) {
        int start = Math.max(0, argInt(q, "start", 0) - 1);
        int count = argInt(q, "count", 0);
        if (count <= 0) count = Integer.MAX_VALUE;
        if (start >= l.size()) return new ArrayList<>();
        return new ArrayList<>(l.subList(start, (int) Math.min(l.size(), (long) start + count)));
    }

    /** Kind 1 (/Catalog): songs whose title, artist or album contain Term. */
    static byte[] songSearch(Map<String, String> q) {
        String term = arg(q, "term");
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> s : Store.all("song")) {
            if (term.isEmpty() || contains(get(s, "title", ""), term) || contains(get(s, "artist", ""), term)
                    || contains(albumName(s), term)) l.add(s);
        }
        return songs(page(l, q));
    }

    static byte[] songByMeta(Map<String, String> q) {
        String title = arg(q, "title"), artist = arg(q, "artist");
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> s : Store.all("song")) {
            if ((title.isEmpty() || contains(get(s, "title", ""), title))
                    && (artist.isEmpty() || contains(get(s, "artist", ""), artist))) l.add(s);
        }
        return songs(l);
    }

    /** Other songs of the same genre as the song named by Title/Artist. */
    static byte[] similarSongs(Map<String, String> q) {
        String title = arg(q, "title"), artist = arg(q, "artist");
        Map<String, String> ref = null;
        for (Map<String, String> s : Store.all("song")) {
            if (get(s, "title", "").equalsIgnoreCase(title) && (artist.isEmpty() || get(s, "artist", "").equalsIgnoreCase(artist))) { ref = s; break; }
        }
        List<Map<String, String>> l = new ArrayList<>();
        if (ref != null) {
            String genre = genreOfSong(ref);
            for (Map<String, String> s : Store.all("song")) if (s != ref && genreOfSong(s).equals(genre)) l.add(s);
        }
        return songs(l);
    }

    static String genreOfSong(Map<String, String> s) {
        String g = get(s, "genre", "");
        if (!g.isEmpty()) return g;
        Map<String, String> album = Store.find("album", "id", get(s, "album", ""));
        return get(artistOf(album), "genre", "");
    }

    static byte[] songDetails(Map<String, String> q) {
        Map<String, String> s = Store.find("song", "id", arg(q, "songid"));
        List<Map<String, String>> l = new ArrayList<>();
        if (s != null) l.add(s);
        return songs(l);
    }

    /** "<path>\<size>", once this phone's purchase of the song is paid or a bonus; else ErrorInfo 2. */
    static byte[] songUrl(Map<String, String> q) {
        Map<String, String> s = Store.find("song", "id", arg(q, "songid"));
        if (s == null) return Packet.text("");
        if (!paid(arg(q, "imei"), get(s, "id", "")) && !bonus(arg(q, "imei"), get(s, "id", ""))) return Packet.error(2, "Not paid");
        return Packet.text("/files/song/" + get(s, "id", "") + "\\" + get(s, "size", "0"));
    }

    /** ItemLoader: "OK", "PA" (parental) or "CP" (copyright) for an ed2k file name. */
    static byte[] checkContent(Map<String, String> q) {
        String file = arg(q, "filename");
        Map<String, String> f = Store.find("ed2k", "name", file);
        String verdict = "OK";
        if (f != null) {
            if ("copyright".equalsIgnoreCase(get(f, "state", ""))) verdict = "CP";
            else if (flag(f, "parental")) verdict = "PA";
        }
        return Packet.text(verdict);
    }

    // ------------------------------------------------------------------ items (video/picture/ringtone)

    static int contentType(Map<String, String> it) {
        switch (get(it, "type", "video")) {
            case "picture": return 10;
            case "ringtone": return 6;
            case "audio": return 11;
            default: return 5;
        }
    }

    static boolean visible(Map<String, String> it) {
        return !flag(it, "retired");
    }

    /** Shown in lists: not retired and not an avatar upload (ContentType 250). */
    static boolean listed(Map<String, String> it) {
        return visible(it) && !flag(it, "avatar");
    }

    static String priceText(int slot) {
        Map<String, String> p = Store.find("price", "slot", String.valueOf(slot));
        return get(p, "text", "");
    }

    static boolean priced(Map<String, String> it) {
        String t = priceText(getInt(it, "slot", 0));
        return !t.isEmpty() && !t.equals("0");
    }

    static boolean paid(String imei, String itemId) {
        for (Map<String, String> p : Store.all("purchase")) {
            if (p.get("imei").equals(imei) && p.get("item").equals(itemId) && flag(p, "paid")) return true;
        }
        return false;
    }

    static boolean bonus(String imei, String itemId) {
        for (Map<String, String> p : Store.all("purchase")) {
            if (p.get("imei").equals(imei) && p.get("item").equals(itemId) && "bonus".equals(p.get("kind"))) return true;
        }
        return false;
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static LocalDateTime date(Map<String, String> r, String key) {
        String s = get(r, key, "").trim();
        if (s.length() > 16) s = s.substring(0, 16);   // "yyyy-MM-dd HH:mm[:ss]"
        try { return LocalDateTime.parse(s, DATE); } catch (Exception e) { return LocalDateTime.now().withSecond(0).withNano(0); }
    }

    static void putDate(Packet p, LocalDateTime d) {
        p.u8(d.getYear() - 2000).u8(d.getMonthValue()).u8(d.getDayOfMonth())
         .u8(d.getHour()).u8(d.getMinute()).u8(d.getSecond());
    }

    /** One type-34 entry, as seen by the phone `imei` (a paid item shows as free to its buyer). */
    static void feedItem(Packet p, Map<String, String> it, String imei) {
        boolean pr = priced(it) && !paid(imei, get(it, "id", ""));
        int slot = pr ? getInt(it, "slot", 0) : 0;
        int level = pr ? getInt(it, "level", slot) : 0;
        p.u32(getInt(it, "id", 0));
        putDate(p, date(it, "date"));
        p.u32(getInt(it, "views", 0))
         .b32(getInt(it, "duration", 0))
         .b32(getInt(it, "size", 0))
         .u32(getInt(it, "hits", 0))
         .u8(0)
         .u8(getInt(it, "channel", 0))             // the item's category (ItemDetailsScreen looks it up in GetRoot)
         .u8(contentType(it))
         .str(get(it, "title", ""))
         .str(get(it, "user", ""))
         .str(get(it, "tags", ""))
         .u8(0)                                    // no inline image
         .u8(pr && "video".equals(get(it, "type", "video")) ? 1 : 0)   // flagged: watch (pay per view)
         .u8(pr ? 1 : 0)                           // starred: buy
         .u32(slot).u32(level)
         .u8(0).u32(0)
         .str(get(it, "note", ""))
         .u8(0);
        byte[] desc = get(it, "desc", "").getBytes(StandardCharsets.UTF_8);
        p.u32(desc.length).raw(desc);
    }

    static byte[] itemList(List<Map<String, String>> all, Map<String, String> q) {
        List<Map<String, String>> pg = page(all, q);
        Packet p = new Packet().u32(all.size()).u32(pg.size());
        for (Map<String, String> it : pg) feedItem(p, it, arg(q, "imei"));
        return p.frame(34);
    }

    static List<Map<String, String>> newestFirst(List<Map<String, String>> l) {
        l.sort((a, b) -> date(b, "date").compareTo(date(a, "date")));
        return l;
    }

    /** Items of a channel; 249 = a user's uploads, 254 = friends' uploads, 255 = favourites. */
    static byte[] channelItems(Map<String, String> q) {
        int ch = argInt(q, "channelid", -1);
        List<Map<String, String>> out = new ArrayList<>();
        Map<String, String> me = userByVimei(q);
        if (ch == 249) {
            String nick = arg(q, "user");
            for (Map<String, String> it : Store.all("item")) if (listed(it) && get(it, "user", "").equalsIgnoreCase(nick) && !isRingtone(it)) out.add(it);
        } else if (ch == 254) {
            Set<String> fr = friendNicks(me);
            for (Map<String, String> it : Store.all("item")) if (listed(it) && fr.contains(get(it, "user", "").toLowerCase(Locale.ROOT)) && !isRingtone(it)) out.add(it);
        } else if (ch == 255) {
            if (me == null) return Packet.error(1, "Please log in");
            for (Map<String, String> f : Store.all("fav")) {
                if (get(f, "user", "").equalsIgnoreCase(me.get("nick"))) {
                    Map<String, String> it = Store.find("item", "id", get(f, "item", ""));
                    if (it != null && visible(it)) out.add(it);
                }
            }
            return itemList(out, q);
        } else {
            if (Store.find("channel", "id", String.valueOf(ch)) == null) return Packet.error(1, "No such channel");
            for (Map<String, String> it : Store.all("item")) if (listed(it) && getInt(it, "channel", -2) == ch) out.add(it);
        }
        return itemList(newestFirst(out), q);
    }

    static boolean isRingtone(Map<String, String> it) {
        return "ringtone".equals(get(it, "type", ""));
    }

    /**
     * Kind 5 (videos) and kind 10 (pictures), type 34, and the tag
     * search through ContentLoader (no ContentType: all uploads, type 34).
     */
    static byte[] uploadSearch(Map<String, String> q) {
        String term = arg(q, "term");
        int kind = argInt(q, "contenttype", 0);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> it : Store.all("item")) {
            if (!listed(it) || isRingtone(it)) continue;
            if (kind == 5 && !"video".equals(get(it, "type", ""))) continue;
            if (kind == 10 && !"picture".equals(get(it, "type", ""))) continue;
            if (term.isEmpty() || contains(get(it, "title", ""), term) || hasTag(it, term)
                    || get(it, "user", "").equalsIgnoreCase(term)) out.add(it);
        }
        newestFirst(out);
        return itemList(out, q);
    }

    static boolean hasTag(Map<String, String> it, String term) {
        for (String t : get(it, "tags", "").split("[ ,]+")) if (t.equalsIgnoreCase(term)) return true;
        return false;
    }

    /** /upload (type 34) and /ringtones (type 50), one item. */
    static byte[] itemDetails(String dir, Map<String, String> q) {
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        if (it == null || !visible(it)) return Packet.error(1, "No such item");
        List<Map<String, String>> l = new ArrayList<>();
        l.add(it);
        if (dir.equals("ringtones")) return ringtones(l, 1);
        return itemList(l, new LinkedHashMap<>(Map.of("imei", arg(q, "imei"))));
    }

    static void countView(Map<String, String> it) {
        Store.set(it, "views", String.valueOf(getInt(it, "views", 0) + 1));
    }

    /** Pictures get an image path, other items a stream token (streamUrl + token). */
    static byte[] streamItem(Map<String, String> q) {
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        if (it == null || !visible(it)) return Packet.error(1, "No such item");
        countView(it);
        if ("picture".equals(get(it, "type", ""))) return Packet.text("/files/pic/" + get(it, "id", ""));
        return Packet.text(get(it, "id", ""));
    }

    /** /upload and /ringtones: the file path; a priced item once this phone's purchase is paid. */
    static byte[] downloadItem(Map<String, String> q) {
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        if (it == null || !visible(it)) return Packet.error(1, "No such item");
        if (priced(it) && !paid(arg(q, "imei"), get(it, "id", ""))) return Packet.error(2, "Not paid");
        countView(it);
        return Packet.text("/files/item/" + get(it, "id", ""));
    }

    /** 0 voted, 8 already voted, 9 own item. */
    static byte[] itemVote(Map<String, String> q) {
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        if (it == null) return Packet.error(1, "No such item");
        Map<String, String> me = userByVimei(q);
        String voter = me != null ? "user:" + me.get("nick").toLowerCase(Locale.ROOT) : "phone:" + arg(q, "imei");
        if (me != null && me.get("nick").equalsIgnoreCase(get(it, "user", ""))) return Packet.error(9, "You cannot vote for your own item");
        for (Map<String, String> v : Store.all("itemvote")) {
            if (v.get("item").equals(it.get("id")) && v.get("voter").equals(voter)) return Packet.error(8, "Already voted");
        }
        Map<String, String> v = new LinkedHashMap<>();
        v.put("item", it.get("id"));
        v.put("voter", voter);
        Store.add("itemvote", v);
        Store.set(it, "hits", String.valueOf(getInt(it, "hits", 0) + 1));
        return Packet.error(0, "Thank you for voting");
    }

    static byte[] favoriteAdd(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        if (it == null) return Packet.error(2, "No such item");
        if (findFav(me, it.get("id")) != null) return Packet.error(3, "Already in favourites");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user", me.get("nick"));
        f.put("item", it.get("id"));
        Store.add("fav", f);
        return Packet.error(0, "Added to favourites");
    }

    static Map<String, String> findFav(Map<String, String> me, String item) {
        for (Map<String, String> f : Store.all("fav")) {
            if (get(f, "user", "").equalsIgnoreCase(me.get("nick")) && get(f, "item", "").equals(item)) return f;
        }
        return null;
    }

    /** RetireItemTask (/upload/FavoritesRemove.ashx). */
    static byte[] favoriteRemove(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        Map<String, String> f = findFav(me, arg(q, "itemid"));
        if (f == null) return Packet.error(2, "Not in favourites");
        Store.remove("fav", f);
        return Packet.error(0, "Removed from favourites");
    }

    /** Takes an upload off all lists (ItemRetireTask sends no vimei). */
    static byte[] retireItem(Map<String, String> q) {
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        if (it == null || !visible(it)) return Packet.error(1, "No such item");
        Map<String, String> me = userByVimei(q);
        if (me != null && !me.get("nick").equalsIgnoreCase(get(it, "user", ""))) return Packet.error(2, "Not your item");
        Store.set(it, "retired", "1");
        return Packet.error(0, "Item removed");
    }

    // ------------------------------------------------------------------ channels

    /** Type 32 upload categories. */
    static byte[] uploadRoot() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> c : Store.all("channel")) if (flag(c, "upload")) l.add(c);
        Packet p = new Packet().str("").str("").u32(getInt(config(), "uploadchannel", 0)).u32(l.size());
        for (Map<String, String> c : l) p.u32(getInt(c, "id", 0)).str(get(c, "name", ""));
        return p.frame(32);
    }

    /** Type 33 browsable channels. */
    static byte[] channelsBrowse() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> c : Store.all("channel")) if (flag(c, "browse")) l.add(c);
        Packet p = new Packet().u32(0).u32(l.size());
        for (Map<String, String> c : l) {
            int n = 0;
            for (Map<String, String> it : Store.all("item")) if (listed(it) && get(it, "channel", "").equals(c.get("id"))) n++;
            p.u32(getInt(c, "id", 0)).u8(0);
            putDate(p, LocalDateTime.now().withNano(0));
            p.str(get(c, "name", "")).str(get(c, "desc", "")).str(String.valueOf(n)).u8(0);
        }
        return p.frame(33);
    }

    // ------------------------------------------------------------------ ringtones

    /** ListLoader (/ringtones/GetRoot.ashx): type 49; each entry's subtitle is its search query. */
    static byte[] ringtoneRoot() {
        List<Map<String, String>> genres = Store.all("rgenre");
        Packet p = new Packet().u32(genres.size());
        for (Map<String, String> g : genres) p.u32(getInt(g, "id", 0)).str(get(g, "name", ""));
        // Top and New are the client's own fixed rows (RingtoneMenu: GetTop/GetNew.ashx).
        p.u32(genres.size());
        for (Map<String, String> g : genres) {
            p.u32(100 + getInt(g, "id", 0)).str(get(g, "name", "")).str("GenreID=" + get(g, "id", "")).u8(0);
        }
        return p.frame(49);
    }

    /** Kind 6 and the top and new lists: ringtones by Term, GenreID, ListType=top|new; type 50. */
    static byte[] ringtoneSearch(Map<String, String> q) {
        String term = arg(q, "term"), genre = arg(q, "genreid"), list = arg(q, "listtype");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> it : Store.all("item")) {
            if (!visible(it) || !isRingtone(it)) continue;
            if (!term.isEmpty() && !contains(get(it, "title", ""), term) && !contains(get(it, "artist", ""), term)) continue;
            if (!genre.isEmpty() && !genre.equals("0") && !get(it, "genre", "").equals(genre)) continue;
            if (list.equalsIgnoreCase("new") && !flag(it, "new")) continue;
            out.add(it);
        }
        if (list.equalsIgnoreCase("top")) out.sort((a, b) -> getInt(b, "rank", 0) - getInt(a, "rank", 0));
        else newestFirst(out);
        List<Map<String, String>> pg = page(out, q);
        return ringtones(pg, out.size());
    }

    static byte[] ringtones(List<Map<String, String>> l, int total) {
        Packet p = new Packet().u32(total).u32(l.size());
        for (Map<String, String> it : l) {
            p.u32(getInt(it, "id", 0)).u8(getInt(it, "slot", 0));   // the price slot (Ringtone.getSequence)
            putDate(p, date(it, "date"));
            p.u8(getInt(it, "rank", 0)).u8(0).u8(flag(it, "new") ? 1 : 0).u8(getInt(it, "rank", 0))
             .u32(getInt(it, "duration", 0)).u32(getInt(it, "size", 0))
             .str(get(it, "title", "")).str(get(it, "artist", "")).u32(6);   // the item type (Ringtone.getType): a ringtone's command set
        }
        return p.frame(50);
    }

    // ------------------------------------------------------------------ purchases

    static Map<String, String> purchase(Map<String, String> q, String kind) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("id", "PB" + Store.nextId());
        p.put("kind", kind);
        p.put("imei", arg(q, "imei"));
        p.put("item", arg(q, "itemid"));
        p.put("contenttype", arg(q, "contenttype"));
        p.put("mapid", arg(q, "mapid"));
        p.put("price", arg(q, "price"));
        p.put("paid", "0");
        p.put("at", LocalDateTime.now().toString());
        Store.add("purchase", p);
        log("purchase " + p.get("id") + " (unpaid) imei=" + p.get("imei") + " item=" + p.get("item"));
        return p;
    }

    /** Recorded unpaid; the reply is ignored. */
    static byte[] registerBonus(Map<String, String> q) {
        purchase(q, "bonus");
        return Packet.error(0, "OK");
    }

    /** "0" (no SMS needed) for a free item or when a test marked this phone's purchase of it paid; else the SMS suffix. */
    static byte[] registerPurchase(Map<String, String> q) {
        if (arg(q, "price").equals("0") || paid(arg(q, "imei"), arg(q, "itemid"))) return Packet.text("0");
        return Packet.text(purchase(q, "purchase").get("id"));
    }

    // ------------------------------------------------------------------ accounts

    static Map<String, String> userByVimei(Map<String, String> q) {
        String v = arg(q, "vimei");
        return v.isEmpty() ? null : Store.find("user", "vimei", v);
    }

    static Map<String, String> userByNick(String nick) {
        return nick.isEmpty() ? null : Store.find("user", "nick", nick);
    }

    static byte[] login(Map<String, String> q) {
        Map<String, String> u = userByNick(arg(q, "nick"));
        if (u == null || !get(u, "pass", "").equals(q.getOrDefault("pass", ""))) return Packet.error(1, "Wrong nick or password");
        return Packet.text(u.get("vimei"));
    }

    static byte[] createUser(Map<String, String> q) {
        String nick = arg(q, "nick"), pass = q.getOrDefault("pass", "");
        if (nick.isEmpty() || nick.contains(",")) return Packet.error(2, "Please choose a nick");
        if (pass.isEmpty()) return Packet.error(3, "Please choose a password");
        if (userByNick(nick) != null) return Packet.error(4, "Nick is taken");
        Map<String, String> u = new LinkedHashMap<>();
        u.put("nick", nick);
        u.put("pass", pass);
        u.put("vimei", "V" + Store.nextId());
        u.put("imei", arg(q, "imei"));
        Store.add("user", u);
        return Packet.text(u.get("vimei"));
    }

    static byte[] forgotPassword(Map<String, String> q) {
        Map<String, String> u = userByNick(arg(q, "nick"));
        if (u == null) return Packet.error(1, "Unknown nick");
        record("passwordreminder", q, "");
        return Packet.error(0, "Password sent");
    }

    static Set<String> friendNicks(Map<String, String> me) {
        Set<String> s = new HashSet<>();
        if (me == null) return s;
        for (Map<String, String> f : Store.all("friend")) {
            if (get(f, "user", "").equalsIgnoreCase(me.get("nick"))) s.add(get(f, "friend", "").toLowerCase(Locale.ROOT));
        }
        return s;
    }

    static Set<String> friendOfNicks(Map<String, String> me) {
        Set<String> s = new HashSet<>();
        if (me == null) return s;
        for (Map<String, String> f : Store.all("friend")) {
            if (get(f, "friend", "").equalsIgnoreCase(me.get("nick"))) s.add(get(f, "user", "").toLowerCase(Locale.ROOT));
        }
        return s;
    }

    /** One type-37 profile as seen by `viewer` (free = my friend, purchased = has me as friend); the first count is its votes. */
    static void profile(Packet p, Map<String, String> u, Map<String, String> viewer, int icon) {
        String nick = u.get("nick");
        int votes = 0;
        for (Map<String, String> v : Store.all("uservote")) if (nick.equalsIgnoreCase(v.get("user"))) votes++;
        boolean myFriend = friendNicks(viewer).contains(nick.toLowerCase(Locale.ROOT));
        boolean friendOfMe = friendOfNicks(viewer).contains(nick.toLowerCase(Locale.ROOT));
        p.str(u.get("vimei")).str(nick).str(get(u, "city", "")).str(get(u, "country", ""))
         .str(get(u, "country", "")).str(get(u, "about", "")).str(get(u, "interests", ""))
         .u32(votes).u32(getInt(u, "rating", 0));
        byte[] png = get(u, "avatar", "").isEmpty() ? null : png(icon, icon, get(u, "avatar", ""));
        if (png != null) p.u8(1).img(png); else p.u8(0);
        p.u8(getInt(u, "gender", 255)).u8(getInt(u, "age", 255)).u8(getInt(u, "marital", 255))
         .u8(myFriend ? 1 : 0).u8(friendOfMe ? 1 : 0).u8(0);
    }

    static byte[] profiles(List<Map<String, String>> all, Map<String, String> q) {
        Map<String, String> viewer = userByVimei(q);
        int icon = Math.max(8, Math.min(64, argInt(q, "iconw", 32)));
        List<Map<String, String>> pg = page(all, q);
        Packet p = new Packet().u32(all.size()).u32(pg.size());
        for (Map<String, String> u : pg) profile(p, u, viewer, icon);
        return p.frame(37);
    }

    /** One profile (User=nick). */
    static byte[] userProfile(Map<String, String> q) {
        Map<String, String> u = userByNick(arg(q, "user"));
        if (u == null) return Packet.error(1, "No such user");
        List<Map<String, String>> l = new ArrayList<>();
        l.add(u);
        Map<String, String> profileQuery = new LinkedHashMap<>(q);
        profileQuery.remove("start");
        profileQuery.remove("count");
        return profiles(l, profileQuery);
    }

    /** Changes the fields given. */
    static byte[] userUpdate(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        String[][] map = {{"gender", "gender"}, {"age", "age"}, {"country", "country"}, {"city", "city"},
                {"maritalstatus", "marital"}, {"about", "about"}, {"interests", "interests"}};
        for (String[] m : map) {
            if (q.containsKey(m[0])) {
                String v = arg(q, m[0]);
                if (m[1].equals("interests")) v = v.replaceAll(",+$", "");
                Store.set(me, m[1], v);
            }
        }
        return Packet.error(0, "Profile saved");
    }

    static Map<String, String> findFriend(Map<String, String> me, String nick) {
        for (Map<String, String> f : Store.all("friend")) {
            if (get(f, "user", "").equalsIgnoreCase(me.get("nick")) && get(f, "friend", "").equalsIgnoreCase(nick)) return f;
        }
        return null;
    }

    static byte[] addFriend(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        Map<String, String> other = userByNick(arg(q, "user"));
        if (other == null) return Packet.error(2, "No such user");
        if (other == me) return Packet.error(3, "You cannot add yourself");
        if (findFriend(me, other.get("nick")) != null) return Packet.error(5, "Already a friend");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user", me.get("nick"));
        f.put("friend", other.get("nick"));
        Store.add("friend", f);
        return Packet.error(0, "Friend added");
    }

    static byte[] removeFriend(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        Map<String, String> f = findFriend(me, arg(q, "user"));
        if (f == null) return Packet.error(2, "Not a friend");
        Store.remove("friend", f);
        return Packet.error(0, "Friend removed");
    }

    static byte[] setAvatar(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        if (it == null || !"picture".equals(get(it, "type", ""))) return Packet.error(2, "Not a picture");
        Store.set(me, "avatar", it.get("id"));
        return Packet.error(0, "Avatar set");
    }

    static List<Map<String, String>> usersNamed(Set<String> nicks) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> u : Store.all("user")) if (nicks.contains(u.get("nick").toLowerCase(Locale.ROOT))) l.add(u);
        return l;
    }

    static byte[] contacts(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        return profiles(usersNamed(friendNicks(me)), q);
    }

    static byte[] friends(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        return profiles(usersNamed(friendNicks(me)), q);
    }

    static byte[] friendOf(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        return profiles(usersNamed(friendOfNicks(me)), q);
    }

    /** Name, Country, City, AgeFrom/AgeTo, Gender (255 = any), Interests (an id). */
    static byte[] usersSearch(Map<String, String> q) {
        String name = arg(q, "name"), country = arg(q, "country"), city = arg(q, "city"), interest = arg(q, "interests");
        int from = argInt(q, "agefrom", 0), to = argInt(q, "ageto", 255), gender = argInt(q, "gender", 255);
        List<Map<String, String>> cs = Store.all("country");
        if (!cs.isEmpty() && country.equalsIgnoreCase(get(cs.get(0), "name", ""))) country = "";
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : Store.all("user")) {
            if (!name.isEmpty() && !contains(u.get("nick"), name)) continue;
            if (!country.isEmpty() && !get(u, "country", "").equalsIgnoreCase(country)) continue;
            if (!city.isEmpty() && !contains(get(u, "city", ""), city)) continue;
            int age = getInt(u, "age", -1);
            if ((from > 0 || to < 99) && (age < from || age > to)) continue;
            if (gender != 255 && getInt(u, "gender", 255) != gender) continue;
            if (!interest.isEmpty() && !List.of(get(u, "interests", "").split(",")).contains(interest)) continue;
            out.add(u);
        }
        return profiles(out, q);
    }

    /** UserStatsFetcher: type 38 [my uploads, friends' uploads, friends, friend of, favourites]. */
    static byte[] userStats(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return new Packet().u32(0).u32(0).u32(0).u32(0).u32(0).frame(38);
        Set<String> fr = friendNicks(me);
        int mine = 0, theirs = 0, favs = 0;
        for (Map<String, String> it : Store.all("item")) {
            if (!listed(it) || isRingtone(it)) continue;
            String u = get(it, "user", "").toLowerCase(Locale.ROOT);
            if (u.equalsIgnoreCase(me.get("nick"))) mine++;
            if (fr.contains(u)) theirs++;
        }
        for (Map<String, String> f : Store.all("fav")) if (get(f, "user", "").equalsIgnoreCase(me.get("nick"))) favs++;
        return new Packet().u32(mine).u32(theirs).u32(fr.size()).u32(friendOfNicks(me).size()).u32(favs).frame(38);
    }

    /** VoteRequestTask: 0 voted (one more vote: the votes count of the profile), 8 already voted, 9 yourself. */
    static byte[] userVote(Map<String, String> q) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        Map<String, String> other = userByNick(arg(q, "user"));
        if (other == null) return Packet.error(2, "No such user");
        if (other == me) return Packet.error(9, "You cannot vote for yourself");
        for (Map<String, String> v : Store.all("uservote")) {
            if (v.get("voter").equalsIgnoreCase(me.get("nick")) && v.get("user").equalsIgnoreCase(other.get("nick"))) return Packet.error(8, "Already voted");
        }
        Map<String, String> v = new LinkedHashMap<>();
        v.put("voter", me.get("nick"));
        v.put("user", other.get("nick"));
        Store.add("uservote", v);
        return Packet.error(0, "Thank you for voting");
    }

    // ------------------------------------------------------------------ messaging

    /**
     * Type 14, at most Count (default 5) not yet delivered messages for this phone: those to
     * "*" (everyone) and those to the nick of vimei. Each is delivered once per phone; senders the
     * phone reported as spam are skipped.
     */
    static byte[] getMessages(Map<String, String> q) {
        String imei = arg(q, "imei");
        Map<String, String> me = userByVimei(q);
        int count = argInt(q, "count", 5);
        if (count <= 0) count = 5;
        Set<String> blocked = new HashSet<>();
        for (Map<String, String> b : Store.all("block")) {
            if (get(b, "imei", "").equals(imei) || (me != null && get(b, "user", "").equalsIgnoreCase(me.get("nick")))) {
                blocked.add(get(b, "sender", "").toLowerCase(Locale.ROOT));
            }
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : Store.all("message")) {
            if (out.size() >= count) break;
            String to = get(m, "to", "*");
            boolean mine = to.equals("*") || (me != null && List.of(to.toLowerCase(Locale.ROOT).split(",")).contains(me.get("nick").toLowerCase(Locale.ROOT)));
            if (!mine) continue;
            if (blocked.contains(get(m, "from", "").toLowerCase(Locale.ROOT))) continue;
            List<String> done = new ArrayList<>(List.of(get(m, "delivered", "").split(",")));
            if (done.contains(imei)) continue;
            done.add(imei);
            Store.set(m, "delivered", String.join(",", done).replaceAll("^,", ""));
            out.add(m);
        }
        Packet p = new Packet().u32(out.size());
        for (Map<String, String> m : out) {
            Map<String, String> from = userByNick(get(m, "from", ""));
            Packet e = new Packet().u32(getInt(m, "id", 0));
            putDate(e, date(m, "date"));
            e.u8(getInt(m, "type", 3)).u8(getInt(m, "ct", 0))
             .u32(getInt(m, "item", 0))
             .str(get(from, "imei", ""))
             .str(get(from, "vimei", ""))
             .str(get(m, "from", ""))
             .str(get(m, "text", ""))
             .str(get(m, "file", "")).str(get(m, "hash", ""))
             .u32(getInt(m, "size", 0)).u32(getInt(m, "duration", 0)).u32(getInt(m, "bitrate", 0)).u32(getInt(m, "sources", 0));
            LocalDateTime exp = get(m, "expiry", "").isEmpty() ? LocalDateTime.now().plusDays(30).withNano(0) : date(m, "expiry");
            putDate(e, exp);
            e.str(get(m, "subject", "")).u8(0).u8(flag(m, "run") ? 1 : 0).u8(0);
            byte[] eb = e.body();
            p.u32(4 + eb.length).raw(eb);
        }
        return p.frame(14);
    }

    /** SendMessage / CommentItem (itemId != 0: a message about the item to its uploader). */
    static byte[] sendMessage(Map<String, String> q, byte[] body, int itemId) {
        Map<String, String> me = userByVimei(q);
        if (me == null) return Packet.error(1, "Please log in");
        Map<String, String> form = parseQuery(new String(body, StandardCharsets.ISO_8859_1).trim());
        if (itemId == 0) itemId = toInt(arg(form, "itemid"), 0);
        List<String> to = new ArrayList<>();
        Map<String, String> item = null;
        if (itemId != 0) {
            item = Store.find("item", "id", String.valueOf(itemId));
            if (item == null) return Packet.error(2, "No such item");
            to.add(get(item, "user", ""));
        }
        for (String n : arg(form, "user").split("[,;]")) {
            n = n.trim();
            if (n.isEmpty()) continue;
            Map<String, String> u = userByNick(n);
            if (u == null) return Packet.error(2, "Unknown user: " + n);
            if (!to.contains(u.get("nick"))) to.add(u.get("nick"));
        }
        if (to.isEmpty()) return Packet.error(3, "No recipient");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(Store.nextId()));
        m.put("to", String.join(",", to));
        m.put("from", me.get("nick"));
        if (item != null) {
            m.put("type", "1");
            m.put("ct", String.valueOf(contentType(item)));
            m.put("item", item.get("id"));
        } else {
            m.put("type", "3");
            m.put("ct", "0");
        }
        m.put("subject", arg(form, "subject"));
        m.put("text", arg(form, "message"));
        m.put("date", LocalDateTime.now().format(DATE));
        Store.add("message", m);
        return Packet.error(0, item != null ? "Comment sent" : "Message sent");
    }

    /** Blocks the message's sender for this phone (and user); later GetMessages skip them. */
    static byte[] reportSpam(Map<String, String> q) {
        Map<String, String> m = Store.find("message", "id", arg(q, "messageid"));
        if (m == null) return Packet.error(1, "No such message");
        Store.set(m, "spam", "1");
        Map<String, String> me = userByVimei(q);
        Map<String, String> b = new LinkedHashMap<>();
        b.put("imei", arg(q, "imei"));
        b.put("user", me == null ? "" : me.get("nick"));
        b.put("sender", get(m, "from", ""));
        b.put("message", m.get("id"));
        Store.add("block", b);
        return Packet.error(0, "Spam reported");
    }

    static Map<String, String> answerOf(Map<String, String> q, String trivia) {
        for (Map<String, String> a : Store.all("answer")) {
            if (a.get("trivia").equals(trivia) && a.get("imei").equals(arg(q, "imei"))) return a;
        }
        return null;
    }

    /** Type 66; 7 code 11 once this phone has answered. */
    static byte[] triviaQuestion(Map<String, String> q) {
        Map<String, String> t = Store.find("trivia", "id", arg(q, "triviaid"));
        if (t == null) return Packet.error(1, "No such question");
        if (answerOf(q, t.get("id")) != null) return Packet.error(11, "You have already answered");
        String[] answers = get(t, "answers", "").split("\\|");
        Packet p = new Packet().u32(getInt(t, "id", 0)).u32(answers.length)
                .u8(getInt(t, "total", 1)).u8(getInt(t, "position", 1))
                .u32(3 + answers.length)
                .str(get(t, "question", "")).str(get(t, "desc", "")).str(get(t, "image", ""));
        for (String a : answers) p.str(a);
        return p.frame(66);
    }

    /** Answer = 1-based index; code 0 right, 1 wrong, 11 already answered. */
    static byte[] triviaAnswer(Map<String, String> q) {
        Map<String, String> t = Store.find("trivia", "id", arg(q, "triviaid"));
        if (t == null) return Packet.error(2, "No such question");
        if (answerOf(q, t.get("id")) != null) return Packet.error(11, "You have already answered");
        int given = argInt(q, "answer", -1);
        boolean right = given == getInt(t, "correct", 1);
        Map<String, String> a = new LinkedHashMap<>();
        a.put("trivia", t.get("id"));
        a.put("imei", arg(q, "imei"));
        a.put("answer", String.valueOf(given));
        a.put("right", right ? "1" : "0");
        Store.add("answer", a);
        if (right) return Packet.error(0, "Correct!");
        String[] answers = get(t, "answers", "").split("\\|");
        int c = getInt(t, "correct", 1);
        return Packet.error(1, "Wrong. The answer was " + (c >= 1 && c <= answers.length ? answers[c - 1] : "?"));
    }

    /** FileRecommender: recipients that match a user's phone get a message with the item. */
    static byte[] recommend(Map<String, String> q) {
        record("recommendation", q, "");
        Map<String, String> it = Store.find("item", "id", arg(q, "itemid"));
        Map<String, String> sender = null;
        for (Map<String, String> u : Store.all("user")) if (arg(q, "imei").equals(get(u, "imei", ""))) sender = u;
        for (String phone : arg(q, "recepientphones").split("[;,]")) {
            phone = phone.trim();
            if (phone.isEmpty()) continue;
            Map<String, String> to = Store.find("user", "phone", phone);
            if (to == null) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(Store.nextId()));
            m.put("to", to.get("nick"));
            m.put("from", sender == null ? "" : sender.get("nick"));
            m.put("type", "1");
            if (it != null) {
                m.put("ct", String.valueOf(contentType(it)));
                m.put("item", it.get("id"));
                m.put("text", get(it, "title", ""));
            } else {
                m.put("ct", "0");
                m.put("item", "0");
                m.put("file", arg(q, "filename"));
                m.put("hash", arg(q, "hash"));
                m.put("size", arg(q, "size"));
                m.put("text", arg(q, "filename"));
            }
            m.put("subject", "Recommended for you");
            m.put("date", LocalDateTime.now().format(DATE));
            Store.add("message", m);
        }
        return Packet.error(0, "Recommendation sent");
    }

    // ------------------------------------------------------------------ images

    /** A small solid PNG whose colour depends on the seed. */
    static byte[] png(int w, int h, String seed) {
        try {
            int rgb = (seed.hashCode() * 0x9E3779B1) & 0xFFFFFF | 0x404040;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                img.setRGB(x, y, (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? 0x202020 : rgb);
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
