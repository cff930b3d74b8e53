/*
 * Turns the reply to a support request into an alert on the settings form. Nothing happens once
 * the form reports the request as done. A null parse result shows one resource string, and any
 * packet shows another after its message is logged.
 */
package unnamed;

final class SupportRequestHandler extends ResponseHandler3 {
    private final ServerSettingsForm form;

    SupportRequestHandler(ServerSettingsForm form) {
        this.form = form;
    }

    public final void onResponse(byte[] bytes) {
        String errorMsg;
        if (ServerSettingsForm.isRequestDone(this.form)) return;

        Object packet = PeerBoxParser.parsePacket(bytes);

        if (packet == null) {
            Logger.log("Critical error in submitting support request");
            errorMsg = ResourceStrings.getInstance().getString(288);
        } else {
            // Any non-null packet is cast to ErrorInfo; its message is only logged, while the
            // alert uses a fixed resource string.
            Logger.log(new StringBuffer().append("Server message received: ").append(((ErrorInfo) packet).getMessage()).toString());
            errorMsg = ResourceStrings.getInstance().getString(289);
        }

        ServerSettingsForm.showAlert(this.form, errorMsg);
    }
}
