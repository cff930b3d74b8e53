package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;
import javax.microedition.lcdui.Display;


/**
 * Lazily loads the country list and the interests table from the network and blocks the caller
 * until each arrives.
 */
public final class AppDataCache {
    private static AppDataCache instance;
    private StringPairs countries;
    private StringPair interests;
    private boolean interestsReplied;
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
            MobilBoom.getInstance().showForm(composer);
        }
    }

    public final StringPairs getCountries() {
        return this.loadCountries(true);
    }

    /**
     * Drops the cached countries and starts a reload without waiting for it.
     */
    public final void reset() {
        this.countries = null;
        this.loadCountries(false);
    }

    /**
     * Blocks on a fresh signal object until the callback has marked, under that object's lock, that
     * the reply came.
     */
    private StringPairs loadCountries(boolean waitForResult) {
        if(this.countries != null) {
            return this.countries;
        }

        Object signal = new Object();
        CountryListCallback callback = new CountryListCallback(this, signal);
        if(this.countries == null) {
            NetworkUtil.fetchCountries(callback);
        }

        if(waitForResult) {
            // the callback marks itself done and notifies on signal once the countries are set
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

        return this.countries;
    }

    /**
     * Starts the interests loader and waits until a loader's reply has been marked under the lock.
     */
    public final StringPair getInterests() {
        if(this.interests == null) {
            // the loader marks its reply and notifies on lock once the interests are set
            synchronized(AppDataCache.lock) {
                this.interestsReplied = false;
                this.loadInterests();
                try {
                    while(!this.interestsReplied) {
                        AppDataCache.lock.wait();
                    }
                }
                catch(Exception ignored) {
                }
            }
        }

        return this.interests;
    }

    /**
     * Linear search over the interests; a missing key yields an empty string rather than null.
     */
    public final String lookup(String key) {
        StringPair pairs = this.getInterests();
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
        StringPair pairs = this.getInterests();
        int index;
        for(index = 0; index < pairs.first.length; ++index) {
            if(pairs.second[index].equals(value)) {
                return pairs.first[index];
            }
        }

        return "";
    }

    public final void loadInterests() {
        NetworkUtil.fetchInterests(new InterestsResponseHandler(this));
    }

    /**
     * Package-level setters so the callbacks can store results into the cache.
     */
    static StringPairs setCountries(AppDataCache cache, StringPairs countries) {
        cache.countries = countries;
        return countries;
    }

    static StringPair setInterests(AppDataCache cache, StringPair interests) {
        cache.interests = interests;
        return interests;
    }

    static void setInterestsReplied(AppDataCache cache) {
        cache.interestsReplied = true;
    }

    static Object getLock() {
        return AppDataCache.lock;
    }
}
