package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;


/**
 * Lazily loads the config and lookup table from the network and blocks the caller until each
 * arrives.
 */
public final class AppDataCache {
    private static AppDataCache instance;
    private StringPairs config;
    private StringPair table;
    private boolean tableReplied;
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
            FireCanvas canvas = FireCanvas.getInstance(null);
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
     * Blocks on a fresh signal object until the callback has marked, under that object's lock, that
     * the reply came.
     */
    private StringPairs loadConfig(boolean waitForResult) {
        if(this.config != null) {
            return this.config;
        }

        Object signal = new Object();
        CountryListCallback callback = new CountryListCallback(this, signal);
        if(this.config == null) {
            NetworkUtil.fetchCountries(callback);
        }

        if(waitForResult) {
            // the callback marks itself done and notifies on signal once the config is set
            synchronized(signal) {
                try {
                    while(!callback.done) {
                        signal.wait();
                    }
                }
                catch(Exception ignored) {
                }
            }
        }

        return this.config;
    }

    /**
     * Starts the table loader and waits until a loader's reply has been marked under the lock.
     */
    public final StringPair getTable() {
        if(this.table == null) {
            // the loader marks its reply and notifies on lock once the table is set
            synchronized(AppDataCache.lock) {
                this.tableReplied = false;
                this.loadTable();
                try {
                    while(!this.tableReplied) {
                        AppDataCache.lock.wait();
                    }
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

    static void setTableReplied(AppDataCache cache) {
        cache.tableReplied = true;
    }

    static Object getLock() {
        return AppDataCache.lock;
    }
}
