/*
 * Forwards every command to the login form as the menu's currently selected command, with the menu
 * as the second argument; the command and item it receives are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class SelectCommandListener implements ActionHandler {
    private final LoginForm form;
    private final PagedMenu menu;

    SelectCommandListener(final LoginForm form, final PagedMenu menu)
    {
        this.form = form;
        this.menu = menu;
    }

    public final void onCommand(final Command command, final ListItem2 item)
    {
        form.onCommand(menu.getSelectedCommand(), menu);
    }
}
