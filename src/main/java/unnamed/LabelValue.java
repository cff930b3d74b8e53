package unnamed;

/**
 * A config file from the app entry: its name and its CRLF-separated content.
 */
public final class LabelValue {
    private String title;
    private String description;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}
