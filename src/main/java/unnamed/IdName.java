/*
 * Mutable id and name pair: id starts at zero, name at null, and toString prints both, e.g. "id =
 * 5; name = null;".
 */
package unnamed;

public final class IdName {
    private long id = 0;

    private String name;


	public final long getId() {
        return id;
    }

	public final void setId(final long id) {
        this.id = id;
    }

	public final String getName() {
        return name;
    }

	public final void setName(final String name) {
        this.name = name;
    }

	public final String toString() {
        return "id = " + id + "; " +
                "name = " + name + ";";
    }
}
