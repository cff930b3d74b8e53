/*
 * Registration screen with a nickname field and two masked password fields. The help command
 * validates the input and, when it passes, starts a background DismissListener3 and sends the
 * nickname and password to createUser with a DisplayByteHandler for this form. The info command
 * returns to the login screen it came from. handleReply turns a server reply into either a stored
 * id passed to the callback or an error popup.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class RegistrationForm extends ListScreen implements ActionHandler {
    private final StringCallback callback;
    private final ImageTextPanel nickField;
    private final ImageTextPanel passField;
    private final ImageTextPanel confirmField;
    private final LoginForm previousScreen;

    public RegistrationForm(final StringCallback callback, final LoginForm previousScreen) {
        super();
        setTitle(ResourceStrings.getInstance().getString(227));
        this.callback = callback;
        this.previousScreen = previousScreen;
        addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(308)));
        nickField = MobilBoom.createTitle(null);
        addItem(nickField);
        addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(200)));
        passField = MobilBoom.createTitle(null);
        passField.setPasswordMask(65536);
        addItem(passField);
        addItem(new ImageTextPanel(ResourceStrings.getInstance().getString(59)));
        confirmField = MobilBoom.createTitle(null);
        confirmField.setPasswordMask(65536);
        addItem(confirmField);
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        setCommand(CommandRegistry.getInstance().getHelpCommand());
        setCommandListenerFor(this);
    }

    /* (non-Javadoc)
     * @see unnamed.ActionHandler#onCommand(javax.microedition.lcdui.Command, unnamed.ListItem2)
     */
    public final void onCommand(final Command cmd, final ListItem2 item) {
        // Checks run in order and only the first failure is shown: both fields filled,
        // confirmation equal, nickname 4 to 20 characters, password 4 to 10.
        if (cmd == CommandRegistry.getInstance().getHelpCommand()) {
            if (passField.getText().equals("") || nickField.getText().equals("")) {
                showPopup(ResourceStrings.getInstance().getString(106), null);
            } else if (!passField.getText().equals(confirmField.getText())) {
                showPopup(ResourceStrings.getInstance().getString(199), null);
            } else if (nickField.getText().length() < 4 || nickField.getText().length() > 20) {
                showPopup(ResourceStrings.getInstance().getString(270), null);
            } else if (passField.getText().length() < 4 || passField.getText().length() > 10) {
                showPopup(ResourceStrings.getInstance().getString(269), null);
            } else {
                MobilBoom.getInstance().runInBackground(new DismissListener3(this));
                // The nickname is trimmed before sending; the password is sent exactly as typed.
                NetworkUtil.createUser(new DisplayByteHandler(this), nickField.getText().trim(), passField.getText());
            }

        } else if (cmd == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.getInstance().showForm(previousScreen);
        }
    }

    /**
     * data must be null or at least two bytes long, since data[1] is read whenever it is not null.
     */
    static void handleReply(final RegistrationForm form, final byte[] data) {
        String message = ResourceStrings.getInstance().getString(299);
        // A non-null reply whose second byte is not 7 is parsed as a String id; a null reply or a
        // second byte of 7 takes the error branch.
        if (data != null && data[1] != 7) {
            final String videoId = (String) PeerBoxParser.parsePacket(data);
            Logger.log("Video imei is received : " + videoId);
            // The stored id and nickname are trimmed, but the callback receives the id as parsed.
            RmsStore.getInstance().saveVideoImei(videoId.trim());
            RmsStore.getInstance().saveNick(form.nickField.getText().trim());
            form.callback.accept(videoId);
            return;
        } else {
            final Object obj = PeerBoxParser.parsePacket(data);
            // If parsing yields nothing, the generic message 299 set above is shown; code 4 gets
            // its own message and any other code appends the server text after a colon and
            // newline.
            if (obj != null) {
                final ErrorInfo error = (ErrorInfo) obj;
                if (error.getCode() == 4) {
                    message = ResourceStrings.getInstance().getString(309);
                } else {
                    message = ResourceStrings.getInstance().getString(299)
                                                                  + ":\n" + error.getMessage();
                }
                Logger.log("Error message received, code: " + error.getCode() + " Message: " + message);
            }
        }

        form.showPopup(message, null);

    }

}
