/*
 * Pairs a byte code with a message in public final fields set by the constructor.
 */
package unnamed;

public final class TypedString {
    public final byte code;
    public final String message;
    public TypedString(final ParamTable table, final byte code, final String message) {
        this.code = code;
        this.message = message;
    }
}
