package unnamed;

/**
 * A batch of entries together with its catalog id; both are plain mutable fields.
 */
public final class EntryBatch {
    private long catalogId;
    private ItemInfo2[] entries;

    public ItemInfo2[] getEntries() {
        return this.entries;
    }

    public void setEntries(ItemInfo2[] entries) {
        this.entries = entries;
    }

    public long getCatalogId() {
        return this.catalogId;
    }

    public void setCatalogId(long catalogId) {
        this.catalogId = catalogId;
    }
}
