/*
 * Static debug logger that prints timestamped messages to the console and, when file logging is
 * on, also to a log file. init creates the single instance once; the constructor recreates the
 * file, opens its output stream and writes a start header. log checks the flags on every call, and
 * close flushes and releases the stream and the file.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Logger {

    private static Logger instance;
    /**
     * Read only by the constructor, so it must be set before init to take effect.
     */
    public static String logFilePath = "file:///e:/Other/MobilBoom.log";
   private static FileConnection logFile = null;
   private static OutputStream logStream = null;
   /**
    * Must be true when init runs for any file to be opened; log also checks it on every call.
    */
   public static boolean fileLogging = false;
   /**
    * Gates every log call, including the file output; when false, nothing is printed or written.
    */
   public static boolean debugEnabled = false;

   private Logger() {
      if (fileLogging) {
         try {
            logFile = (FileConnection)Connector.open(logFilePath);

            try {
               // An existing file is deleted and created again, so each run starts with an empty
               // log.
               if (!logFile.exists()) {
                  logFile.create();
               } else {
                  try {
                     logFile.delete();
                     logFile.create();
                     System.gc();
                  } catch (Exception e) {
                     // Each failure path clears logFile, which also keeps close from touching the
                     // stream.
                     logFile = null;
                     log(new StringBuffer().append("!!!WARNING!!! Can't delete file ").append(logFilePath).append(" Exception: ").append(e).toString());
                     return;
                  }
               }
            } catch (Exception e) {
               logFile = null;
               log(new StringBuffer().append("!!!WARNING!!! Can't create file ").append(logFilePath).append(" for Logging. Exception: ").append(e).toString());
               return;
            }

            if (logStream == null) {
               try {
                  logFile.setWritable(true);
                  logStream = logFile.openOutputStream();
               } catch (Exception e) {
                  logFile = null;
                  log(new StringBuffer().append("!!!WARNING!!! Can't open OutputStream for file ").append(logFilePath).append(" Exception: ").append(e).toString());
                  return;
               }
            }
         } catch (Exception e) {
            logFile = null;
            log(new StringBuffer().append("!!!WARNING!!! Can't open fileConnector for Logging to file ").append(logFilePath).append(" . Exception: ").append(e).toString());
         }

         if (logFile != null) {
            StringBuffer header = new StringBuffer();
            header.append("\n================= START LOGGIN of MOBILBOOM APP ==================\n");
            header.append("Logging StartTime: ");
            StringBuffer time = new StringBuffer();
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            time.append(calendar.get(Calendar.HOUR)).append(".");
            time.append(calendar.get(Calendar.MINUTE)).append(".");
            time.append(calendar.get(Calendar.SECOND)).append(".");
            // The epoch milliseconds modulo 1000 give the millisecond part, so 1234567 ms yields
            // 567.
            time.append(calendar.getTime().getTime() % 1000L);
            header.append(time.toString()).append("\n\n");
            String text = header.toString();

            try {
               byte[] bytes = text.getBytes();
               logStream.write(bytes);
            } catch (Exception e) {
            }
         }
      }

   }

   public static void init(MobilBoom app) {
      // Later calls are ignored, so flags changed after the first init do not reopen the file; the
      // app argument is not used.
      if (instance == null) {
         instance = new Logger();
      }

   }

   public static void log( String message) {
      if (debugEnabled) {
         Date now = Calendar.getInstance().getTime();
         String time = now.toString();
         System.out.println(new StringBuffer().append(time).append(": ").append(message).toString());
         if (fileLogging) {
            try {
               byte[] bytes = new StringBuffer().append(time).append(" ").append(message).append("\n").toString().getBytes();
               // The stream is null when opening the file failed, and the file write is then
               // skipped.
               if (logStream != null) {
                  logStream.write(bytes);
               }

            } catch (IOException e) {
               System.out.println("Can't write to file");
            }
         }
      }
   }

   public static void close() {
      if (logFile != null) {
         try {
            logStream.flush();
            logStream.close();
            logFile.close();
         } catch (Exception e) {
         }
      }

   }

}
