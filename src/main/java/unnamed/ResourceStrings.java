package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The string table: line N of /lang/en.txt (English) or /lang/alt.txt (the other language) is
 * text N, UTF-8, with "\n" standing for a newline. Empty or missing texts fall back to English.
 */
public final class ResourceStrings {

   private static final int SIZE = 335;

   private static ResourceStrings instance;

   private static String[] table;

   private static String[] english;

   private ResourceStrings() {
   }

   public static ResourceStrings getInstance() {
      ensureLoaded();
      return instance;
   }

   public static synchronized void ensureLoaded() {
      if (instance == null) {
         instance = new ResourceStrings();
         reload();
      }
   }

   public static synchronized void reload() {
      if (english == null) {
         english = readTable("/lang/en.txt");
      }
      String language = SettingsManager.getInstance().getLanguage();
      table = "English".equals(language) ? english : readTable("/lang/alt.txt");
   }

   public static String getString(int i) {
      ensureLoaded();
      String s = table[i];
      if (s == null || s.length() == 0) {
         s = english[i];
      }
      return s == null ? "" : s;
   }

   public String getFormattedString(int i, String arg) {
      String s = getString(i);
      int n = s.indexOf("{0}");
      if (n == -1) {
         return s;
      }
      return s.substring(0, n) + arg + s.substring(n + 3);
   }

   private static String[] readTable(String path) {
      String[] lines = new String[SIZE];
      InputStream in = null;
      try {
         in = ResourceStrings.class.getResourceAsStream(path);
         if (in == null) {
            Logger.log("String table not found: " + path);
            return lines;
         }
         ByteArrayOutputStream bo = new ByteArrayOutputStream();
         byte[] buf = new byte[1024];
         int n;
         while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
         }
         String text = new String(bo.toByteArray(), "UTF-8");
         int start = 0;
         for (int line = 0; line < SIZE && start <= text.length(); ++line) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
               end = text.length();
            }
            String s = text.substring(start, end);
            if (s.endsWith("\r")) {
               s = s.substring(0, s.length() - 1);
            }
            lines[line] = unescape(s);
            start = end + 1;
         }
      } catch (Exception e) {
         Logger.log("Error reading string table " + path + ": " + e.toString());
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (Exception e) {
         }
      }
      return lines;
   }

   private static String unescape(String s) {
      int n = s.indexOf("\\n");
      while (n != -1) {
         s = s.substring(0, n) + "\n" + s.substring(n + 2);
         n = s.indexOf("\\n", n + 1);
      }
      return s;
   }
}
