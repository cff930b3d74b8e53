package unnamed;

/**
 * Holds a count alongside an item array; nothing keeps the two consistent.
 */
public final class ItemList {
    public int count;
    public CatalogItem2[] items;

    public ItemList() {
        super();
    }
}
