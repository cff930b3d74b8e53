// Stand-in for the app's servers (not the real service): the in-memory data of the
// stand-in server, loaded from a small text file and changed by requests.
//
// Data file: UTF-8, one record a line, '#' comments and blank lines ignored.  Fields are
// separated by TABs; the first field is the kind, each next field is key=value, e.g.
//   item<TAB>id=101<TAB>channel=1<TAB>title=Sunset<TAB>type=video<TAB>ext=3gp<TAB>size=40000<TAB>user=alice
// Records are plain maps (String -> String); kinds and keys are listed in standin-data.txt.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private static final Map<String, List<Map<String, String>>> DATA = new LinkedHashMap<>();
    private static int maxId = 1000;

    private Store() {}

    /** Loads (adds) the records of the file. */
    public static void load(String file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("cannot read data file " + file + ": " + e, e);
        }
        for (String line : lines) {
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            String[] f = line.split("\t");
            Map<String, String> rec = new LinkedHashMap<>();
            for (int i = 1; i < f.length; i++) {
                if (f[i].isEmpty()) continue;
                int eq = f[i].indexOf('=');
                if (eq < 0) rec.put(f[i].trim(), "");
                else rec.put(f[i].substring(0, eq).trim(), f[i].substring(eq + 1));
            }
            add(f[0].trim(), rec);
        }
    }

    /** A copy of the list of records of this kind (the records themselves are shared). */
    public static synchronized List<Map<String, String>> all(String kind) {
        List<Map<String, String>> l = DATA.get(kind);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** First record of this kind whose key equals value (case-insensitive), or null. */
    public static synchronized Map<String, String> find(String kind, String key, String value) {
        List<Map<String, String>> l = DATA.get(kind);
        if (l == null || value == null) return null;
        for (Map<String, String> r : l) {
            String v = r.get(key);
            if (v != null && v.equalsIgnoreCase(value)) return r;
        }
        return null;
    }

    /** Adds a record; a numeric "id" raises the counter nextId() starts from. */
    public static synchronized void add(String kind, Map<String, String> rec) {
        DATA.computeIfAbsent(kind, k -> new ArrayList<>()).add(rec);
        String id = rec.get("id");
        if (id != null) {
            try { maxId = Math.max(maxId, Integer.parseInt(id.trim())); } catch (NumberFormatException ignored) { }
        }
    }

    /** Removes a record (by identity); true if it was there. */
    public static synchronized boolean remove(String kind, Map<String, String> rec) {
        List<Map<String, String>> l = DATA.get(kind);
        return l != null && l.remove(rec);
    }

    /** Sets a field of a record under the store's lock. */
    public static synchronized void set(Map<String, String> rec, String key, String value) {
        rec.put(key, value);
    }

    /** A fresh id, larger than every numeric id loaded or added so far. */
    public static synchronized int nextId() {
        return ++maxId;
    }
}
