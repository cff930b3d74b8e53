package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Forwards any command to the login form as the menu's currently selected command.
 */
final class SelectCommandListener implements ActionHandler {
    private final LoginForm form;
    private final PagedMenu menu;

    SelectCommandListener(final LoginForm form, final PagedMenu menu)
    {
        this.form = form;
        this.menu = menu;
    }

    public final void handleCommand(final Command command, final UiElement item)
    {
        form.commandAction(menu.getSelectedCommand(), menu);
    }
}
