package unnamed;

import java.util.Vector;

/**
 * The ed2k proxies read from proxies.met; one of them is current.
 */
public final class ProxyRotator {
    private static ProxyRotator instance;

    private Vector proxies = new Vector();
    private int current;

    public static ProxyRotator getInstance() {
        if (instance == null) {
            instance = new ProxyRotator();
        }
        return instance;
    }

    public final void initProxies(Vector items) {
        proxies = items;
        current = 0;
    }

    public final Item getCurrentServer() {
        return (Item) proxies.elementAt(current);
    }

    /**
     * The proxy whose id is given, or the current one when there is none.
     */
    public final Item lookup(int id) {
        for (int i = 0; i < proxies.size(); i++) {
            Item item = (Item) proxies.elementAt(i);
            if (item.getKind() == id) {
                return item;
            }
        }
        return getCurrentServer();
    }

    public final void switchToProxy() {
        current = (current + 1) % proxies.size();
        Logger.log("Switched to proxy " + getCurrentServer().toString());
    }
}
