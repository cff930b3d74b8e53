/*
 * Listener that ignores the incoming command and instead passes the paged menu's selected command,
 * with the menu as view, to the login form.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ItemActionListener2 implements ActionHandler {
    private final PagedMenu menu;
    private final LoginForm form;

    ItemActionListener2(LoginForm form, PagedMenu menu) {
        this.form = form;
        this.menu = menu;
    }

    public final void onCommand(Command cmd, ListItem2 view) {
        form.onCommand(menu.getSelectedCommand(), menu);
    }
}
