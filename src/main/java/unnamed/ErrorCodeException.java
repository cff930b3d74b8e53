/*
 * Throwable that carries only an integer code, which is read back through getCode.
 */
package unnamed;

public final class ErrorCodeException extends Throwable {
	private final int code;

	public ErrorCodeException(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
