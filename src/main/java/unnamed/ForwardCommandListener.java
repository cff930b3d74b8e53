package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Forwards the menu's selected command to the login form, with the other bar as the view.
 */
final class ForwardCommandListener implements ActionHandler {
    private final LoginForm form;
    private final PagedMenu menu;
    private final PagedMenu other;

    ForwardCommandListener(LoginForm form, PagedMenu menu, PagedMenu other) {
        this.form = form;
        this.menu = menu;
        this.other = other;
    }

    public final void onCommand(Command c, ListItem2 view) {
        form.onCommand(menu.getSelectedCommand(), other);
    }
}
