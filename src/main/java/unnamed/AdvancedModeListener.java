/*
 * Command listener that logs the switch and opens the filter form of its country screen, whatever
 * command or view arrives.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class AdvancedModeListener implements ActionHandler {

    private final CountryScreen screen;

    AdvancedModeListener(CountryScreen screen) {
        this.screen = screen;
    }

    public final void onCommand(Command cmd, ListItem2 view) {
        Logger.log("Switch to advanced mode");
        CountryScreen.showFilterForm(screen);
    }
}
