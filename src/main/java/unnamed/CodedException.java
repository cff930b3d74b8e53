/*
 * Checked throwable that carries a message together with an integer code, which callers read back
 * with getCode.
 */
package unnamed;

public final class CodedException extends Throwable {
    private final int code;

    public CodedException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
