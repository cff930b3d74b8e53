package unnamed;

/**
 * A category or country entry: an id and a name. The id also serves as the country code.
 */
public final class ListEntry {
    private final int id;
    private final String name;
    private boolean selected;

    public ListEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final int getId() {
        return id;
    }

    public final int getCode() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True for the entry the server marked as selected.
     */
    public final boolean isDefault() {
        return selected;
    }
}
