package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Display;

/**
 * Lazily loads the config and lookup table from the network and blocks the caller until each
 * arrives.
 */
public final class AppDataCache {
    private static AppDataCache instance;
    private StringPairs config;
    private StringPair table;
    private static final Object lock;

    static {
        lock = new Object();
    }

    public AppDataCache() {
        super();
    }

    /**
     * Lazy creation is not synchronized, so two threads may create separate instances.
     */
    public static AppDataCache getInstance() {
        if(AppDataCache.instance == null) {
            AppDataCache.instance = new AppDataCache();
        }

        return AppDataCache.instance;
    }

    public final void showSongDialog(CatalogItem item, ListScreen previous) {
        showDialog(item, previous, null, 0);
    }

    /**
     * Without an identity only a popup is shown and no composer is opened.
     */
    public static void showDialog(CatalogItem item, ListScreen previous, String subject, long itemId) {
        if(SettingsManager.getInstance().getIdentity() == null) {
            FireCanvas canvas = FireCanvas.getInstance((Display) null);
            ListScreen panel = canvas.getCurrentPanel();
            ResourceStrings.getInstance();
            panel.showPopup(ResourceStrings.getString(134), null);
        }
        else {
            MessageComposer composer = new MessageComposer(previous, item.getLink());
            composer.setSubject(subject);
            composer.setItemId(itemId);
            MobilBoom.getInstance().showForm(((ListScreen)composer));
        }
    }

    public final StringPairs getConfig() {
        return this.loadConfig(true);
    }

    /**
     * Drops the cached config and starts a reload without waiting for it.
     */
    public final void reset() {
        this.config = null;
        this.loadConfig(false);
    }

    /**
     * Blocks on a fresh signal object until the callback notifies it; a notify sent before the
     * wait begins is missed and the wait never ends.
     */
    private StringPairs loadConfig(boolean waitForResult) {
        if(this.config != null) {
            return this.config;
        }

        Object signal = new Object();
        if(this.config == null) {
            NetworkUtil.fetchCountries(new CountryListCallback(this, signal));
        }

        if(waitForResult) {
            // the callback notifies on signal once the config is set
            synchronized(signal) {
                try {
                    signal.wait();
                }
                catch(Exception ignored) {
                }
            }
        }

        return this.config;
    }

    /**
     * The wait never ends if the loader notifies before this thread reaches wait().
     */
    public final StringPair getTable() {
        if(this.table == null) {
            this.loadTable();
            // the loader notifies on lock once the table is set
            synchronized(AppDataCache.lock) {
                try {
                    AppDataCache.lock.wait();
                }
                catch(Exception ignored) {
                }
            }
        }

        return this.table;
    }

    /**
     * Linear search over the table; a missing key yields an empty string rather than null.
     */
    public final String lookup(String key) {
        StringPair pairs = this.getTable();
        int index;
        for(index = 0; index < pairs.first.length; ++index) {
            if(pairs.first[index].equals(key)) {
                return pairs.second[index];
            }
        }

        return "";
    }

    /**
     * Returns the first key whose value matches, or an empty string when none does.
     */
    public final String reverseLookup(String value) {
        StringPair pairs = this.getTable();
        int index;
        for(index = 0; index < pairs.first.length; ++index) {
            if(pairs.second[index].equals(value)) {
                return pairs.first[index];
            }
        }

        return "";
    }

    public final void loadTable() {
        NetworkUtil.fetchInterests(new InterestsResponseHandler(this));
    }

    /**
     * Package-level setters so the callbacks can store results into the cache.
     */
    static StringPairs setConfig(AppDataCache cache, StringPairs config) {
        cache.config = config;
        return config;
    }

    static StringPair setTable(AppDataCache cache, StringPair table) {
        cache.table = table;
        return table;
    }

    static Object getLock() {
        return AppDataCache.lock;
    }
}
