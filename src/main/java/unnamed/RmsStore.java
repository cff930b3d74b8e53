/*
 * Persists app state in fixed-numbered records of the FILES_INFO record store through one shared
 * instance. Each public method calls openStore, which pads the store to ten records, then reads or
 * writes a single record by its fixed id. String settings come back as null when the store has
 * fewer than ten records, the text is empty, or an exception is caught. Failures are logged rather
 * than thrown, so callers see only null, false or nothing.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
Records in FILES_INFO:
1 - downloads
2 - inbox messages
3 - video IMEI - String
4 - platform - String
5 - nick - String
6 - adult disclaimer - String
7 - postponed payment - String (time;reference;amount)
8 - third blob
9 - orientation - String
10 - SMS permission - String
 */
public final class RmsStore {
    /**
     * Holds an open store only between openStore and closeStore; every public method reopens it,
     * so nothing stays open between calls, and the methods are synchronized so that threads don't
     * share it.
     */
    private RecordStore store;

    private static RmsStore instance = null;
    
    private RmsStore() {
    }

    /**
     * Creates the shared instance on the first call and returns the same object after that.
     */
    public static RmsStore getInstance() {
        if (instance == null) {
            instance = new RmsStore();
        }
        return instance;
    }
    
    /**
     * Opens FILES_INFO, creating it if absent, and appends empty records so that the fixed ids
     * used by the getters and setters exist before any setRecord. Errors are only logged, and the
     * calling method then fails inside its own try block.
     */
    private void openStore() {
        try {
            store = RecordStore.openRecordStore("FILES_INFO", true);
            int n = store.getNumRecords();
            // Starts from the current count, so a store with 10 records gets nothing added and one
            // with 7 gets three more.
            for (int i = n; i < 10; i++) {
                store.addRecord(null, 0, 0);
            }
        } catch (RecordStoreException ex) {
            Logger.log("Can't open record store FILES_INFO. Exception: " + ex);
        }
        return;
    }

    /**
     * store is set to null only after a successful close; if closing fails, store keeps the old
     * reference.
     */
    private void closeStore() {
        try {
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException ex) {
            Logger.log("Can't closed record store ServerList. Exception: " + ex);
        }
    }

    /**
     * Writes the blob to record 1 and returns true, or returns false after any exception. Because
     * openStore pads to ten records, the addRecord branch is reached only when openStore added no
     * records.
     */
    public final synchronized boolean saveDownloads(byte[] data) {
        try {
            openStore();
            if (store.getNumRecords() == 0) {
                int id = store.addRecord(data, 0, data.length);
                Logger.log("Added record with ID : " + id);
            } else {
                // Null data throws on data.length, and the method then returns false.
                store.setRecord(1, data, 0, data.length);
            }
            closeStore();
            return true;
        } catch (Exception ex) {
            Logger.log("Exception during saving in RMS. Exception: " + ex.toString());
        }
        return false;
    }

    /**
     * Returns record 1 as stored, or null when the store has no records or an exception occurs.
     * The 0x78 0xDA test only decides which return statement is used, because a buffer with
     * another header still reaches the final return.
     */
    public final synchronized byte[] loadDownloads() {
        byte[] buffer = null;
        try {
            openStore();
            if (store.getNumRecords() == 0) {
                buffer = null;
            } else {
                buffer = store.getRecord(1);
                closeStore();
                if ((buffer != null) && (buffer[0] == (byte) 0x78) && (buffer[1] == (byte) 0xDA)) {
                    return buffer;
                }
            }
        } catch (Exception e) {
            Logger.log("Record store save exception " + e.toString());
            buffer = null;
        }
        return buffer;
    }

    /**
     * Writes data to record 2. The padding loop adds one-byte records only if fewer than two
     * records exist after openStore has run. Null data writes nothing.
     */
    public final synchronized void saveMessages(byte[] data) {
        try {
            openStore();
            byte[] b = new byte[1];
            while (store.getNumRecords() < 2) {
                int id = store.addRecord(b, 0, 1);
                Logger.log("Added record with ID : " + id);
            }
            if (data == null) {
                return;
            }
            store.setRecord(2, data, 0, data.length);
            closeStore();
        } catch (Exception ex) {
            Logger.log("Exception during saving in RMS. Exception: " + ex.toString());
        }
    }

    /**
     * Reads record 2 in the same way as loadDownloads. A one-byte record fails at buffer[1] and
     * yields null, and so does a store with fewer than two records.
     */
    public final synchronized byte[] loadMessages() {
        byte[] buffer = null;
        try {
            openStore();
            if (store.getNumRecords() < 2) {
                buffer = null;
            } else {
                buffer = store.getRecord(2);
                closeStore();
                if ((buffer != null) && (buffer[0] == (byte) 0x78) && (buffer[1] == (byte) 0xDA)) {
                    return buffer;
                }
            }
        } catch (Exception e) {
            Logger.log("Record store save exception " + e.toString());
            buffer = null;
        }
        return buffer;
    }

    /**
     * Follows the same flow as saveMessages but writes record 8. The loop still checks for two
     * records, so record 8 exists only through openStore's padding.
     */
    public final synchronized void saveThirdBlob(byte[] data) {
        try {
            openStore();
            byte[] b = new byte[1];
            while (store.getNumRecords() < 2) {
                int id = store.addRecord(b, 0, 1);
                Logger.log("Added record with ID : " + id);
            }
            if (data == null) {
                return;
            }
            store.setRecord(8, data, 0, data.length);
            closeStore();
        } catch (Exception ex) {
            Logger.log("Exception during saving in RMS. Exception: " + ex.toString());
        }
    }

    /**
     * Reads record 8 with the same two-record threshold and header test as loadMessages.
     */
    public final synchronized byte[] loadThirdBlob() {
        byte[] buffer = null;
        try {
            openStore();
            if (store.getNumRecords() < 2) {
                buffer = null;
            } else {
                buffer = store.getRecord(8);
                closeStore();
                if ((buffer != null) && (buffer[0] == (byte) 0x78) && (buffer[1] == (byte) 0xDA)) {
                    return buffer;
                }
            }
        } catch (Exception e) {
            Logger.log("Record store save exception " + e.toString());
            buffer = null;
        }
        return buffer;
    }

    /**
     * Stores the int as decimal text in record 4, so 3 becomes "3". The length is the string's
     * char count, which equals its byte count for digits and a minus sign.
     */
    public final synchronized void savePlatform(int platformConstant) {
        openStore();
        try {
            String platformStr = "" + platformConstant;
            store.setRecord(4, platformStr.getBytes(), 0, platformStr.length());
        } catch (Exception ex) {
            Logger.log("Critical error in saving Platform to RMS");
        } finally {
            closeStore();
        }
    }

    /**
     * Returns record 4 as text. A padded record has no data, so getRecord gives null and new
     * String throws; that exception is caught and the method returns null.
     */
    public final synchronized String loadPlatform() {
        openStore();
        try {
            if (store.getNumRecords() < 10) {
                return null;
            } else {
                return new String(store.getRecord(4));
            }
        } catch (Exception ex) {
            Logger.log("Error in retriving PLATFORM from RMS");
        }
        return null;
    }

    /**
     * A null nick throws inside the try block, and the exception is only logged.
     */
    public final synchronized void saveNick(String nick) {
        openStore();
        try {
            // The nick is written as UTF-8, and loadNick decodes it as UTF-8.
            store.setRecord(5, nick.getBytes("UTF-8"), 0,
                    nick.getBytes("UTF-8").length);
        } catch (Exception ex) {
            Logger.log("Critical error in saving Nick to RMS");
        } finally {
            closeStore();
        }
    }

    /**
     * Returns null when fewer than ten records exist, or when the record is empty or unreadable.
     */
    public final synchronized String loadNick() {
        openStore();
        try {
            if (store.getNumRecords() < 10) {
                return null;
            } else {
                return new String(store.getRecord(5), "UTF-8");
            }
        } catch (Exception ex) {
            Logger.log("Error in retriving NICK from RMS");
        }
        return null;
    }

    /**
     * Writes record 3 with the default charset, which loadVideoImei also uses to decode it.
     */
    public final synchronized void saveVideoImei(String imei) {
        openStore();
        try {
            store.setRecord(3, imei.getBytes(), 0,
                    imei.getBytes().length);
        } catch (Exception ex) {
            Logger.log("Critical error in saving VIMEI to RMS");
        } finally {
            closeStore();
        }
    }

    /**
     * Treats a record 3 that is missing, has no data or holds empty text as null, so callers test
     * a single value.
     */
    public final synchronized String loadVideoImei() {
        openStore();
        try {
            if (store.getNumRecords() < 10) {
                return null;
            }
            byte[] data = store.getRecord(3);
            if (data == null) {
                return null;
            }
            String imei = new String(data);
            if (!imei.equals("")) {
                return imei;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.log("Error in retriving Video IMEI from RMS: " + ex.toString());
        } finally {
            closeStore();
        }
        return null;
    }

    /**
     * A null payment stores the empty string, which loadPostponedPayment reads back as null, so
     * saving null clears the record.
     */
    public final synchronized void savePostponedPayment(PostponedPayment payment) {
        String date = "";
        if (payment != null) {
            // Stored as itemId;payload;itemType, for example 1000;abc;50. A payload containing ';'
            // would break parsing.
            date = payment.itemId + ";" + payment.payload + ";"
                    + payment.itemType;
        }
        openStore();
        try {
            store.setRecord(7, date.getBytes(), 0,
                    date.getBytes().length);
        } catch (Exception ex) {
            Logger.log("Critical error in saving Postponed payment to RMS");
        } finally {
            closeStore();
        }
    }

    /**
     * Parses by index. For 1000;abc;50, the first ';' at index 4 gives itemId 1000, the payload
     * runs from 5 up to the ';' at 8 and gives abc, and itemType is parsed from index 9 as 50.
     * Malformed text throws a NumberFormatException or an index exception, which is logged, and
     * the method returns null.
     */
    public final synchronized PostponedPayment loadPostponedPayment() {
        openStore();
        try {
            if (store.getNumRecords() < 10) {
                return null;
            }
            byte[] data = store.getRecord(7);
            if (data == null) {
                return null;
            }
            String payment = new String(data);
            if (payment.equals("")) {
                return null;
            }
            PostponedPayment result = new PostponedPayment();
            int cond = 0;
            result.itemId = Long.parseLong(payment.substring(cond,
                    payment.indexOf(";")));
            cond = payment.indexOf(";") + 1;
            result.payload = payment.substring(cond, payment.indexOf(";",
                    cond));
            cond = payment.indexOf(";", cond) + 1;
            // The item type is everything after the second ';'.
            result.itemType = Integer.parseInt(payment.substring(cond));

            return result;
        } catch (Exception ex) {
            Logger.log("Error in retriving Postpone payment from RMS: " + ex.toString());
        } finally {
            closeStore();
        }
        return null;
    }

    /**
     * Stores the disclaimer text in record 6 with the default charset. Null text is only logged.
     */
    public final synchronized void saveAdultDisclaimer(String message) {
        openStore();
        try {
            store.setRecord(6, message.getBytes(), 0,
                    message.getBytes().length);
        } catch (Exception ex) {
            Logger.log("Critical error in saving adult disclaimer to RMS");
        } finally {
            closeStore();
        }
    }

    /**
     * Returns the record 6 text, or null for fewer than ten records, empty text, or a record with
     * no data, where new String(null) throws and the exception is caught.
     */
    public final synchronized String loadAdultDisclaimer() {
        openStore();
        try {
            if (store.getNumRecords() < 10) {
                return null;
            }
            String message = new String(store.getRecord(6));
            if (!message.equals("")) {
                return message;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.log("Error in retriving adult disclaimer from RMS");
        } finally {
            closeStore();
        }
        return null;
    }

    /**
     * Stores the orientation text in record 9, and loadOrientation decodes it with the same
     * default charset.
     */
    public final synchronized void saveOrientation(String message) {
        openStore();
        try {
            store.setRecord(9, message.getBytes(), 0,
                    message.getBytes().length);
        } catch (Exception ex) {
            Logger.log("Critical error in saving  orientation to RMS");
        } finally {
            closeStore();
        }
    }

    /**
     * Returns the record 9 text under the same null rules as loadAdultDisclaimer.
     */
    public final synchronized String loadOrientation() {
        openStore();
        try {
            if (store.getNumRecords() < 10) {
                return null;
            }
            String message = new String(store.getRecord(9));
            if (!message.equals("")) {
                return message;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.log("Error in retriving  orientation from RMS");
        } finally {
            closeStore();
        }
        return null;
    }

     /**
      * Stores the permission text in record 10, the last of the ten ids that openStore guarantees.
      */
     public final synchronized void saveSmsPermission(String message) {
        openStore();
        try {
            store.setRecord(10, message.getBytes(), 0,
                    message.getBytes().length);
        } catch (Exception ex) {
            Logger.log("Critical error in saving sms permission to RMS");
        } finally {
            closeStore();
        }
    }

    /**
     * Returns the record 10 text, or null for fewer than ten records, empty text or any exception.
     */
    public final synchronized String loadSmsPermission() {
        openStore();
        try {
            if (store.getNumRecords() < 10) {
                return null;
            }
            String message = new String(store.getRecord(10));
            if (!message.equals("")) {
                return message;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.log("Error in retriving  SMS permission from RMS");
        } finally {
            closeStore();
        }
        return null;
    }
}
