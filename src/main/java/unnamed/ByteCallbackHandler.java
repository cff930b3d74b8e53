package unnamed;

/**
 * Hands the raw forgot-password reply to the login form.
 */
final class ByteCallbackHandler extends ResponseHandler3 {
    private final LoginForm target;

    ByteCallbackHandler(LoginForm login) {
        target = login;
    }

    public final void onResponse(byte[] data) {
        LoginForm.handlePasswordResponse(target, data);
    }
}
