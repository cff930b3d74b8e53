/*
 * Command handler for the login form. It first pops the top FireCanvas layer, then marks that
 * form's login as cancelled.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandAction implements ActionHandler {
    private final LoginForm loginForm;

    CommandAction(LoginForm form) {
        super();
        loginForm = form;
    }

    public final void onCommand(Command command, ListItem2 item) {
        FireCanvas.getInstance(null).popLayer();
        LoginForm.markLoginCancelled(loginForm, true);

    }
}
