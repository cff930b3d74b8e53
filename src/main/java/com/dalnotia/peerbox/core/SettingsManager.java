/*
 * Keeps the app's settings as key=value lines, each ended by a newline, in settingsText, stored as
 * one UTF string in record 1 of the "Settings_Peerbox" record store. Getters read keys from that
 * text with getSetting. Setters change it with putSetting, and all but setBetaTesting write it
 * back with saveSettings. It also caches values loaded lazily from RmsStore, detects and saves a
 * platform type that picks the output directory, parses the proxy list into a ProxyRotator, and
 * keeps static online and operation flags. The single instance comes from getInstance, whose first
 * call opens and pads the store.
 */
package com.dalnotia.peerbox.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Item;
import unnamed.LabelValue;
import unnamed.Logger;
import unnamed.ProxyRotator;
import unnamed.RmsStore;

public final class SettingsManager {

    public static int mobileCountryCode = 0;
    public static int mobileNetworkCode = 0;

    // Cached output directory.
    private static String outputDirectory = null;

    public static boolean mobileCountryCodeSet = false;

    public static int  maxResults    = 20;
    public String   language       = null;
    public static int  defaultMode   = 1;

    public static String  serverPath          = "app.tunehub.example/110";
    public static String  serverHost          = "app.tunehub.example";
    public static String  streamUrl           = "rtsp://203.0.113.24";

    /**
     * Shared handle to the "Settings_Peerbox" store; saveSettings and loadSettings reopen it when
     * getNumRecords reports it is not open.
     */
    private static RecordStore recordStore = null;

    /**
     * Set on the first getOutputDirectory call, after which outputDirectory is returned without
     * resolving again.
     */
    private static boolean outputDirectoryCached = false;
    private static boolean operationInProgress = false;

    private static SettingsManager instance = null;
    private boolean audioCaptureSupported = true;
    /**
     * Is -1 until getPlatformType resolves it to 0, 1 or 2; once set, later calls return it
     * without reading RmsStore or the platform property.
     */
    private static int platformType = -1;
    /**
     * In-memory copy of the stored key=value text; it is "" when the store holds no readable
     * record.
     */
    private String settingsText;
    private ProxyRotator proxyRotator;
    /**
     * Read by canUseNetwork and changed only by goOnline and goOffline.
     */
    private static boolean online = false;
    /**
     * Is -1 while the count has not been read; otherwise it holds the parsed count cached by
     * getBonusSongs or setBonusSongs.
     */
    private static int bonusSongs = -1;
    private String deviceId;
    public  int channelId = -1;
    /**
     * Set by setFiles and scanned by ProxiesFinder for the proxy list.
     */
    private LabelValue[] files;
    private String identity;
    private int updateCount;
    private String locale;
    private String alternativeWorkPath;
    public static final Object lock = new Object();

    /**
     * Opens the store before loadSettings reads it, and loads settingsText before getLanguage
     * reads the Language key from it. Audio capture counts as supported only when the
     * "supports.audio.capture" property contains "true" and the platform type is not 2. Calling
     * getPlatformType here also fixes the platform type for the rest of the run.
     */
    private SettingsManager() {
        initRecordStore();
        boolean b = System.getProperty("supports.audio.capture").toLowerCase().indexOf("true") != -1;
        audioCaptureSupported = b && getPlatformType()!=2;
        Logger.log("Supports audio caprure : "+audioCaptureSupported);
        settingsText = loadSettings();
        language = getLanguage();
    }

    /**
     * Resolves the directory only on the first call and caches it, so a setAlternativeWorkPath
     * made afterwards does not change the returned path.
     */
    public static String getOutputDirectory() {
        if(!outputDirectoryCached) {
            outputDirectory = SettingsManager.getInstance().resolveOutputDirectory();
        }
        outputDirectoryCached = true;
        return outputDirectory;
    }

    public static void goOffline() {
        Logger.log("Switching to offline mode");
        online = false;
    }

    public final void setAlternativeWorkPath(String path) {
        alternativeWorkPath = path;
        Logger.log("Alternative work path activated : "+alternativeWorkPath);
    }

    public static void goOnline() {
        Logger.log("Switching to online mode");
        online = true;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getLocale() {
        return locale;
    }

    /**
     * Returns true while the upgrade step is not marked as skipped, whatever the online flag says.
     * Once StartupTask marks it skipped, the result follows online, which StartupTask sets from
     * the app-entry reply.
     */
    public static boolean canUseNetwork() {
        return !MobilBoom.getInstance().isUpgradeSkipped()
                    ||
                    online;
    }

    public final void setUpdateCount(int c) {
        updateCount = c;
    }

    public final int getUpdateCount() {
        return updateCount;
    }

    /**
     * Loads the id from RmsStore on first use and caches it; clearDeviceId makes the next call
     * load it again.
     */
    public final String getDeviceId() {
        if(deviceId == null) {
            deviceId = RmsStore.getInstance().loadVideoImei();
        }
        return deviceId;
    }

    public final void clearDeviceId() {
        deviceId = null;
    }

    /**
     * The first call creates the instance, which opens the settings store and loads the settings
     * text; later calls return the same object.
     */
    public static SettingsManager getInstance() {
        if (null == instance) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Uses the same lazy load and cache as getDeviceId, reading the nick from RmsStore;
     * clearIdentity makes the next call reload it.
     */
    public final String getIdentity() {
        if(identity != null) {
            return identity;
        }
        identity = RmsStore.getInstance().loadNick();
        return identity;
    }

    public final void clearIdentity() {
        identity = null;
    }

    /**
     * Reloads settingsText from the store before editing, so the save writes the stored text with
     * only this key changed, then updates the language field.
     */
    public final void setLanguage(String lang) {
        settingsText = loadSettings();
        putSetting("Language", lang);
        language = lang;
        saveSettings(settingsText);
    }

    /**
     * Reads the in-memory text without reloading, and returns "English" when the text is empty or
     * has no Language key.
     */
    public final String getLanguage() {
        String str = "English";
        if (!settingsText.equals("")) {
            str = getSetting("Language");
        }
        if (str == null) {
            str = "English";
        }
        return str;
    }

    /**
     * Edits and saves the in-memory text as it stands, without reloading it first; the key is
     * spelled "Loanch State" here and in getLaunchState.
     */
    public final void setLaunchState(String nextState) {
        Logger.log("Setting launch state to "+nextState);
        putSetting("Loanch State", nextState);
        saveSettings(settingsText);
    }

    /**
     * Reloads the text and returns 0 when it is empty or lacks the key. A stored value must be
     * integer text, or Integer.parseInt throws NumberFormatException.
     */
    public final int getLaunchState() {
        settingsText = loadSettings();
        int n = 0;
        String str;
        if (!settingsText.equals("")
                &&
                null != (str = getSetting("Loanch State"))) {
            n = Integer.parseInt(str);
        }
        return n;
    }

    /**
     * Only changes the in-memory text; the value reaches the store when a later setter saves the
     * whole text.
     */
    public final void setBetaTesting(String flag) {
        putSetting("Beta-testing", flag);
    }

    /**
     * Reads the in-memory text without reloading and returns 0 when the key is absent; a present
     * value must be integer text.
     */
    public final int getBetaTesting() {
        int n = 0;
        String str;
        if (!settingsText.equals("")
                &&
                null != (str = getSetting("Beta-testing"))) {
            n = Integer.parseInt(str);
        }
        return n;
    }

    /**
     * The songs argument must be integer text. parseInt runs after the save, so a
     * NumberFormatException there leaves the cached count unchanged.
     */
    public final void setBonusSongs(String songs) {
        settingsText = loadSettings();
        putSetting("BonusSongs", songs);
        saveSettings(settingsText);
        bonusSongs = Integer.parseInt(songs);
    }

    /**
     * Returns the cached count when one is held; otherwise it reloads the text, and a missing or
     * empty value caches and returns "0". Example: a stored "BonusSongs=3" returns "3" and caches
     * 3.
     */
    public final String getBonusSongs() {
        if(bonusSongs != -1) {
            return ""+bonusSongs;
        }
        settingsText = loadSettings();
        String str = null;
        if (!settingsText.equals("")) {
            str = getSetting("BonusSongs");
        }
        if (str == null
                ||
                str.equals("")) {
            bonusSongs = 0;
            return "0";
        } else {
            bonusSongs = Integer.parseInt(str);
        }
        return str;
    }

    /**
     * Reloads, edits and saves the text in the same way as setLanguage.
     */
    public final void setRegistrationId(String id) {
        settingsText = loadSettings();
        putSetting("RegistrationID", id);
        saveSettings(settingsText);
    }

    /**
     * Returns null when the text is empty or has no RegistrationID key; it does not reload.
     */
    public final String getRegistrationId() {
        String str = null;
        if (!settingsText.equals("")) {
            str = getSetting("RegistrationID");
        }
        return str;
    }

    /**
     * Finds the first place the key appears anywhere in the text and replaces what lies between
     * the following "=" and the next newline; when the key is absent, it appends key=value and a
     * newline. Example: with "Language=English\n", putSetting("Language", "French") finds "=" at
     * 8, keeps "Language=" and the "\n", and gives "Language=French\n".
     */
    private void putSetting(String key, String value) {
        int n;
        if ((n = settingsText.indexOf(key)) != -1) {
            int n2 = settingsText.indexOf("=", n) + 1;
            settingsText = settingsText.substring(0, n2) + value + settingsText.substring(settingsText.indexOf("\n", n2));
        } else {
            settingsText = settingsText + key + "=" + value + "\n";
        }
    }

    /**
     * Returns the text between the first "=" after the key and the next newline, or null when the
     * key is absent. Example: "BonusSongs=3\n" gives "3".
     */
    private String getSetting(String key) {
        String substring = null;
        int n;
        if ((n = settingsText.indexOf(key)) != -1) {
            int n2 = settingsText.indexOf("=", n);
            substring = settingsText.substring(n2 + 1, settingsText.indexOf("\n", n2));
        }
        return substring;
    }

    /**
     * Writes the whole text as one writeUTF string into record 1, and null or empty text writes
     * nothing. The store is then closed and reopened so recordStore stays open for later loads.
     * Any other failure is printed and the store closed.
     */
    private void saveSettings(String settings) {
        try {
            try {
                recordStore.getNumRecords();
            } catch (RecordStoreNotOpenException ex) {
                recordStore = RecordStore.openRecordStore("Settings_Peerbox", true);
            }
            recordStore = RecordStore.openRecordStore("Settings_Peerbox", true);
            DataOutputStream out;
            if (settings != null && settings.length() > 0) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                (out = new DataOutputStream(bo)).writeUTF(settings);
                // A record is added only when the store is empty; once initRecordStore has padded
                // the store, record 1 exists and is overwritten here.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(bo.toByteArray(), 0, bo.toByteArray().length);
                } else {
                    recordStore.setRecord(1, bo.toByteArray(), 0, bo.toByteArray().length);
                }
            }
            try {
                recordStore.closeRecordStore();
                recordStore = RecordStore.openRecordStore("Settings_Peerbox", true);
            } catch (Exception ex) {
                Logger.log("Error reopen RMS settings " + ex.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns "" when the store has no records or reading fails; otherwise it decodes record 1
     * with readUTF. A 1-byte placeholder from initRecordStore is shorter than readUTF's 2-byte
     * length prefix, so it also gives "" after the exception is logged.
     */
    private static String loadSettings() {
        String str = "";
        try {
            try {
                recordStore.getNumRecords();
            } catch (RecordStoreNotOpenException ex) {
                recordStore = RecordStore.openRecordStore("Settings_Peerbox", true);
            }
            Logger.log("num records = "+recordStore.getNumRecords());
            if (recordStore.getNumRecords() > 0) {
                byte[] data = recordStore.getRecord(1);
                ByteArrayInputStream bin = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bin);
                str = in.readUTF();
            }
        } catch (Exception ex) {
            Logger.log(" #-SettingsManager_loadSettingsExc: " + ex.toString());
        }
        return str;
    }

    /**
     * Opens or creates the store and adds 1-byte records until it holds at least five. Example: a
     * store with 2 records gets records 3, 4 and 5, and one with 5 or more is left as it is. On
     * failure the store is closed.
     */
    private static void initRecordStore() {
        try {
            Logger.log("Before opening record store");
            recordStore = RecordStore.openRecordStore("Settings_Peerbox", true);
            Logger.log("After opening record store");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            for (int i = recordStore.getNumRecords()+1; i <= 5; ++i) {
                recordStore.addRecord(new byte[1], 0, 1);
            }
            try {
                bo.close();
                out.close();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the cached type, else the one saved in RmsStore, else detects it from the
     * microedition.platform property and saves it so later runs skip detection. Names containing
     * "6280" or "nokia" give 1. Names containing "sonyericsson" give 2 for "k800i", and 0 for
     * "k750", "w800", "d750" or "w810"; other sonyericsson names give 0 only when the Media files
     * directory opens as a directory. Every other platform gives 2.
     */
    public final int getPlatformType() {
        String plt;
        if(platformType == -1) {
            String platform = RmsStore.getInstance().loadPlatform();
            if(platform!=null) {
                platformType = Integer.parseInt(platform);
            }
        }
        if(platformType == -1) {
            plt = System.getProperty("microedition.platform");
            if (plt.toLowerCase().indexOf("6280") == -1 && plt.toLowerCase().indexOf("nokia") == -1) {
                if (plt.toLowerCase().indexOf("sonyericsson") != -1) {
                    if (plt.toLowerCase().indexOf("k800i") != -1) {
                        RmsStore.getInstance().savePlatform(2);
                        platformType = 2;
                    } else if (plt.toLowerCase().indexOf("k750") != -1
                            || plt.toLowerCase().indexOf("w800") != -1
                            || plt.toLowerCase().indexOf("d750") != -1
                            || plt.toLowerCase().indexOf("w810") != -1) {
                        RmsStore.getInstance().savePlatform(0);
                        platformType = 0;
                    } else {
                        // An IOException while probing the directory counts as the directory being
                        // absent and gives type 2.
                        try {
                            FileConnection fc;
                            if ((fc = (FileConnection) Connector.open("file://localhost/e:/MSSEMC/Media%20files/other/", 1)).isDirectory()) {
                                RmsStore.getInstance().savePlatform(0);
                                platformType = 0;
                            } else {
                                RmsStore.getInstance().savePlatform(2);
                                platformType = 2;
                            }
                        } catch (IOException ex) {
                            RmsStore.getInstance().savePlatform(2);
                            platformType = 2;
                        }
                    }
                } else {
                    RmsStore.getInstance().savePlatform(2);
                    platformType = 2;
                }
            } else {
                RmsStore.getInstance().savePlatform(1);
                platformType = 1;
            }
        }
        return platformType;
    }

    /**
     * Calls getPlatformType up to twice. Both calls return the cached value once the first call
     * has set it.
     */
    private String resolveOutputDirectory() {
        // An alternative work path set beforehand takes priority over every platform choice.
        if(alternativeWorkPath != null) {
            return alternativeWorkPath;
        }
        if(getPlatformType() == 0) {
            Logger.log("Output directory : file://localhost/e:/MSSEMC/Media%20files/other/");
            return "file://localhost/e:/MSSEMC/Media%20files/other/";
        } else if(getPlatformType() == 1) {
            // Type 1 creates the Peerbox folder when it is not a directory and returns it with a
            // trailing slash; if opening or creating fails, the root of e: is returned instead.
            try {
                FileConnection fc = (FileConnection) Connector.open("file://localhost/e:/Peerbox");
                Logger.log("Directory : file://localhost/e:/Peerbox doesn't exist , creating");
                if(!fc.isDirectory()) {
                    Logger.log("Peerbox directory does not exist, creating");
                    fc.mkdir();
                }
                return "file://localhost/e:/Peerbox/";
            } catch(IOException ioe) {
                Logger.log("Can't create directory : file://localhost/e:/Peerbox "+ioe.toString());
                return "file://localhost/e:/";
            }
        } else {
            return "file://localhost/e:/other/";
        }
    }

    /**
     * Failures, including a store that is already closed, are only logged.
     */
    public static void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            Logger.log("Error closing RMS settings " + ex.toString());
        }
    }

    public static void setOperationInProgress(boolean value) {
        operationInProgress = value;
    }

    public static boolean isOperationInProgress() {
        return operationInProgress;
    }

    // Each CRLF-terminated line holds four space-separated fields: ip, category, name, id.
    public final void parseProxyList(LabelValue file) {
        String info = file.getDescription();
        int start = 0;
        Vector itemsList = new Vector();
        int i = 0;
        for(i=0; i<info.length()-1; ++i) {
            if (info.charAt(i) == 13 && info.charAt(i + 1) == 10) {
                String line = info.substring(start, i);
                start = i + 2;
                int sepIndex = line.indexOf(" ");
                int secSepIndex = line.indexOf(" ", sepIndex + 1);
                String ip = line.substring(0, sepIndex);
                String category = line.substring(sepIndex + 1, secSepIndex);
                int nameStart = secSepIndex + 1;
                int nameEnd = line.indexOf(" ", nameStart + 1);
                String host = line.substring(nameStart, nameEnd);
                String idStr = line.substring(nameEnd + 1, line.length());
                Logger.log("IP: " + ip + "  NAME: " + host + "  ID: " + idStr);
                itemsList.addElement(new Item(ip, host, category, Integer.parseInt(idStr.trim())));
            }
        }
        // Each call hands the whole new list to the rotator and keeps the rotator for
        // getProxyRotator.
        proxyRotator = ProxyRotator.getInstance();
        proxyRotator.initProxies(itemsList);
    }

    public final ProxyRotator getProxyRotator() {
        return proxyRotator;
    }

    public final void setFiles(LabelValue[] files) {
        this.files = files;
    }

    public final LabelValue[] getFiles() {
        return files;
    }
}
