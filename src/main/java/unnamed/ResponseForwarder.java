/*
 * Passes the login reply bytes unchanged to the login form's static response handler, along with
 * the form.
 */
package unnamed;

final class ResponseForwarder extends ResponseHandler3 {
    private final LoginForm target;

    ResponseForwarder(LoginForm login)
    {
        target = login;
    }

    public final void onResponse(byte data[])
    {
        LoginForm.handleLoginResponse(target, data);
    }
}
