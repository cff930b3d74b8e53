package unnamed;

/**
 * Immutable list entry; kind is kept as given.
 */
public final class Item {

	private final String title;
	private final String subtitle;
	private final String url;
	private final int kind;

	public Item(String t, String subt, String u, int kind) {
		this.title = t;
		this.subtitle = subt;
		this.url = u;
		this.kind = kind;
	}
	public final String getTitle () {
		return title;
	}
	public final String getSubtitle() {
		return subtitle;
	}
	/**
	 * Title and subtitle joined by two spaces.
	 */
	public final String toString() {
		return title + "  " + subtitle;
	}
	public final String getUrl() {
		return url;
	}

	public final int getKind() {
		return kind;
	}

}
