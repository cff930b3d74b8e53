package unnamed;

/**
 * A batch of entries together with a timestamp; both are plain mutable fields.
 */
public final class EntryBatch {
    private long timestamp;
    private ItemInfo2[] entries;

    public ItemInfo2[] getEntries() {
        return this.entries;
    }

    public void setEntries(ItemInfo2[] entries) {
        this.entries = entries;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
