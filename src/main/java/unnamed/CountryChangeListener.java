/*
 * Ignores which command arrived: it writes a log line and then reopens the country list on its
 * owning screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CountryChangeListener implements ActionHandler {
    private final CountryScreen owner;

    CountryChangeListener(CountryScreen screen) {
        owner = screen;
    }

    @Override
    public final void onCommand(Command cmd, ListItem2 item) {
        Logger.log("Chanege country");
        CountryScreen.showCountryList(owner);
    }
}
