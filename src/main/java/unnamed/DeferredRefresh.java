/*
 * A Runnable that, when run, passes its stored item to SearchResultHandler2.copyItemDirect with
 * true.
 */
package unnamed;

final class DeferredRefresh implements Runnable {
    private final ListItem subItem;

    DeferredRefresh(final ListItem item) {
        subItem = item;
    }

    public final void run() {
        SearchResultHandler2.copyItemDirect(subItem, true);
    }
}
