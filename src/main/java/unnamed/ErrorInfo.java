/*
 * Holds the code and message that RegistrationForm.handleReply reads from a parsed error reply;
 * they are zero and null until set.
 */
package unnamed;

/**
 * Contains error info as object
 *
 */
public final class ErrorInfo {
    private int code;
    private String message;
    public final int getCode() {
        return code;
    }
    public final void setCode(final int code) {
        this.code = code;
    }
    public final String getMessage() {
        return message;
    }
    public final void setMessage(final String message) {
        this.message = message;
    }
}
