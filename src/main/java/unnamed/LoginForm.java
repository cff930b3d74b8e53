/*
 * Login screen with two labelled text boxes for user name and password, three one-item bars for
 * log in, register and password recovery, and a details menu repeating those three commands.
 * onCommand validates input and starts either a login or a recovery request. The static handlers
 * receive the replies, pop the top canvas layer and show a result popup, unless the matching
 * cancel flag was set after the request began. A successful login stores the returned video IMEI
 * and the nick and hands the IMEI to the callback; back hands it null.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class LoginForm extends ListScreen implements ActionHandler {
    /**
     * User name box: its text is checked for emptiness, trimmed for the login request and saved as
     * the nick after a successful login.
     */
    private final ImageTextPanel username;

    /**
     * The password text box.
     */
    private final ImageTextPanel password;

    /**
     * The back command.
     */
    private final Command backCommand;

    /**
     * The okay command.
     */
    private final Command okCommand;

    /**
     * The register command.
     */
    private final Command registerCommand;

    /**
     * The recover password option.
     */
    private final Command forgotCommand;

    /**
     * The callback that receives the video IMEI after a login, or null on back.
     */
    private final StringCallback listener;

    /**
     * True if the pending login response is to be ignored.
     */
    private boolean loginCancelled = false;

    /**
     * True if the pending password recovery response is to be ignored.
     */
    private boolean recoveryCancelled = false;

    /**
     * The menu shown by the details command.
     */
    private final CommandListScreen menu;

    /**
     * Create a new login form.
     *
     * @param callback the callback that receives the video IMEI after a login, or null on back
     */
    public LoginForm(final StringCallback callback) {
        super();
        ResourceStrings.getInstance();
        setTitle(ResourceStrings.getString(157));
        this.listener = callback;

        ResourceStrings.getInstance();
        addItem(new ImageTextPanel(ResourceStrings.getString(308)));
        username = MobilBoom.createTitle(null);
        addItem(username);
        ResourceStrings.getInstance();
        addItem(new ImageTextPanel(ResourceStrings
                .getString(200)));
        password = MobilBoom.createTitle(null);
        password.setPasswordMask(0x10000);
        addItem(password);

        // The registry's help command serves as the log-in command. onCommand compares commands by
        // identity, so this same object must be used in the bar and the menu.
        okCommand = CommandRegistry.getInstance().getHelpCommand();
        ResourceStrings.getInstance();
        registerCommand = new Command(ResourceStrings
                .getString(227), Command.OK, 2);
        ResourceStrings.getInstance();
        forgotCommand = new Command(ResourceStrings
                .getString(112), Command.OK, 3);

        // Each of the three actions also appears in the form as a one-item PagedMenu, with its own
        // listener for the select command.
        PagedMenu okBar = new PagedMenu();
        ResourceStrings.getInstance();
        okBar.addItem(ResourceStrings.getString(286),
                okCommand);
        okBar.setCommandListenerFor(new SelectCommandListener(this, okBar));

        okBar.setCommand(CommandRegistry.getInstance().getSelectCommand());
        okBar.setExitFlags(false, false);
        addItem(okBar);

        // Empty panel placed between the log-in bar and the other two bars.
        addItem(new ImageTextPanel());

        PagedMenu registerBar = new PagedMenu();
        ResourceStrings.getInstance();
        registerBar.addItem(ResourceStrings.getString(227), registerCommand);
        registerBar.setCommandListenerFor(new ItemActionListener2(this, registerBar));

        registerBar.setCommand(CommandRegistry.getInstance().getSelectCommand());
        registerBar.setExitFlags(false, false);
        addItem(registerBar);

        PagedMenu forgotBar = new PagedMenu();
        ResourceStrings.getInstance();
        forgotBar.addItem(ResourceStrings.getString(112), forgotCommand);

        forgotBar.setCommandListenerFor(new ForwardCommandListener(this, forgotBar, registerBar));

        forgotBar.setCommand(CommandRegistry.getInstance().getSelectCommand());
        // Only this last bar passes true as the second exit flag.
        forgotBar.setExitFlags(false, true);
        addItem(forgotBar);

        backCommand = CommandRegistry.getInstance().getInfoCommand();

        // add commands to the menu
        menu = new CommandListScreen();
        // The menu's items route back into this form's onCommand, the same path the screen's own
        // commands take.
        menu.setCommand(CommandRegistry.getInstance().getSelectCommand());
        menu.setCommandListenerFor(this);
        menu.addCommandItem(okCommand);
        menu.addCommandItem(forgotCommand);
        menu.addCommandItem(registerCommand);

        setCommand(CommandRegistry.getInstance().getDetailsCommand());
        setCommand(backCommand);

        setCommandListenerFor(this);
    }

    /**
     * Handles the commands of this form and of its menu.
     */
    public void onCommand(Command command, ListItem2 item) {

        if (command == okCommand) {
            // The checks use the raw text, so both fields must be non-empty. The user name is
            // trimmed only when it is sent; the password is sent as typed.
            if (password.getText().equals("")
                    || username.getText().equals("")) {
                ResourceStrings.getInstance();
                showPopup(ResourceStrings
                        .getString(106),
                        null);
            } else {
                // Cleared before the request starts, so a cancel left over from an earlier attempt
                // does not make handleLoginResponse drop this reply.
                loginCancelled = false;
                MobilBoom.getInstance().runInBackground(new CommandAction(this));
                NetworkUtil.login(new ResponseForwarder(this), username
                        .getText().trim(), password.getText());
            }
        } else if (command == registerCommand) {
            // The registration form gets the same callback and this form to return to.
            MobilBoom.getInstance().showForm(
                    new RegistrationForm(listener, this));
        } else if (command == forgotCommand) {
            // Recovery needs only the user name, which is URL-encoded into the query. An empty
            // name shows string 108 instead.
            if (!username.getText().equals("")) {
                // The flag is reset for the same reason as loginCancelled above.
                recoveryCancelled = false;
                MobilBoom.getInstance().runInBackground(new CancelCommandListener(this));
                NetworkUtil
                        .requestPath(
                                new ByteCallbackHandler(this),
                                "profiles/UserForgotPassword.ashx?Nick="
                                        + NetworkUtil.urlEncode(username
                                        .getText()));
            } else {
                ResourceStrings.getInstance();
                showPopup(ResourceStrings
                        .getString(108), null);
            }
        } else if (command == CommandRegistry.getInstance().getDetailsCommand()) {
            FireCanvas.getInstance(null).setPanel(menu);
        } else if (command == CommandRegistry.getInstance().getConfirmCommand()) {
            ResourceStrings.getInstance();
            MobilBoom.showMessage(ResourceStrings
                    .getString(159));
        } else if (command == backCommand) {
            // The callback must be non-null, because both back and a successful login call it
            // directly.
            listener.accept(null);
        }
    }

    /**
     * Makes the pending login response be ignored.
     */
    static boolean markLoginCancelled(final LoginForm form, final boolean value) {
        // Static, with the form as an argument, so helper objects outside the class can set the
        // private flag. It stays set until the next log-in command clears it.
        form.loginCancelled = true;
        return true;
    }

    static void handleLoginResponse(final LoginForm form, final byte[] bytes) {
        // A cancelled attempt leaves the screen untouched: no layer is popped and no popup
        // appears.
        if (!form.loginCancelled) {
            FireCanvas.getInstance((Display) null).popLayer();

            if (bytes == null) {
                ResourceStrings.getInstance();
                form.showPopup(ResourceStrings
                        .getString(299),
                        null);
            } else {
                // The second byte selects the outcome: 7 shows string 198 and 12 means success.
                // Any other value, or a null reply, shows 299. A non-null array shorter than two
                // bytes throws here.
                if (bytes[1] == 7) {
                    ResourceStrings.getInstance();
                    form.showPopup(ResourceStrings
                            .getString(198),
                            null);
                } else {
                    if (bytes[1] == 12) {
                        // The packet is cast to String. The trimmed value is stored together with
                        // the nick before the callback runs, but the callback receives the value
                        // untrimmed.
                        String vimei = (String) PeerBoxParser.parsePacket(bytes);

                        RmsStore.getInstance().saveVideoImei(vimei.trim());
                        RmsStore.getInstance().saveNick(form.username.getText().trim());
                        MainMenu.getInstance().setHighlight(true);
                        form.listener.accept(vimei);
                    } else {
                        ResourceStrings.getInstance();
                        form.showPopup(ResourceStrings
                                .getString(299),
                                null);
                    }
                }

            }
        }
    }

    /**
     * Makes the pending password recovery response be ignored.
     */
    static boolean markRecoveryCancelled(final LoginForm form, final boolean value) {
        // Works like markLoginCancelled, but for the recovery request; the next recovery command
        // clears the flag again.
        form.recoveryCancelled = true;
        return true;
    }

    /**
     * Like the login handler, this one pops the progress layer first. Any reply that is not an
     * ErrorInfo with a non-zero code counts as success.
     */
    static void handlePasswordResponse(final LoginForm form, final byte[] bytes) {
        if (!form.recoveryCancelled) {
            FireCanvas.getInstance(null).popLayer();
            Object response = null;
            response = PeerBoxParser.parsePacket(bytes);
            // A null parse result shows 299, the same text the login handler uses for an unusable
            // reply.
            if (response == null) {
                Logger.log("Error in retriving password : " + response);
                ResourceStrings.getInstance();
                form.showPopup(ResourceStrings
                        .getString(299),
                        null);

            } else if (response instanceof ErrorInfo
                    && ((ErrorInfo) response).getCode() != 0) {
                ResourceStrings.getInstance();
                form.showPopup(ResourceStrings
                        .getString(111),
                        null);
            } else {
                ResourceStrings.getInstance();
                form.showPopup(ResourceStrings
                        .getString(273),
                        null);
            }

        }
    }
}
