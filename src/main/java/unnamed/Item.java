/*
 * Immutable list entry with a title, a subtitle, a URL and an integer kind. toString joins the
 * title and subtitle with two spaces, for example "News  Daily".
 */
package unnamed;

public final class Item {

	private final String title;
	private final String subtitle;
	private final String url;
	private final int kind;

	public Item(String title, String subtitle, String url, int kind) {
		this.title = title;
		this.subtitle = subtitle;
		this.url = url;
		this.kind = kind;
	}
	public final String getTitle () {
		return title;
	}
	public final String getSubtitle() {
		return subtitle;
	}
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
