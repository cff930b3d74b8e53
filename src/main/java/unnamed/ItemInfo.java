package unnamed;

/**
 * Plain holder of an item id and its tags; the tag array is stored and returned as the same
 * reference.
 */
public final class ItemInfo {
    private long itemId;
    private String[] tags;

    public final String[] getTags() {
        return tags;
    }

    public final void setTags(String[] tags) {
        this.tags = tags;
    }

    public final long getItemId() {
        return itemId;
    }

    public final void setItemId(long itemId) {
        this.itemId = itemId;
    }
}
