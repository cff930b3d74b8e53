package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Command listener for the country selection screen. On the select command the index of the chosen
 * country is stored on the screen and the country name is shown; every command then switches to
 * menu screen 4.
 */
final class CountryCommandListener implements ActionHandler {
  private final CountryScreen screen;

  CountryCommandListener(CountryScreen screen) {
    this.screen = screen;
  }

  public final void handleCommand(Command cmd, ListItem2 item) {
    Logger.log("Country selected ");
    if (cmd == CommandRegistry.getInstance().getSelectCommand()) {
      // The value of the chosen entry holds the country index as a decimal string, and a
      // non-number throws.
      CountryScreen.setCountryIndex(this.screen, Integer.parseInt(((ListBox)CountryScreen.getCountryList(this.screen).getSelectedItem()).getSelectedItem().getValue().toString()));
      CountryScreen.getPopupList(this.screen).clearPopup();
      CountryScreen.getPopupList(this.screen).showPopup(AppDataCache.getInstance().getConfig().countryNames[CountryScreen.getCountryIndex(this.screen)], null);
      Logger.log("Country set to: " + AppDataCache.getInstance().getConfig().countryNames[CountryScreen.getCountryIndex(this.screen)]);
    }

    // Runs for every command, including ones other than select.
    MobilBoom.getInstance().showDisplayable(CountryScreen.getMenu(this.screen).getScreen(4));
  }
}
