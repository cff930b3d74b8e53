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

  public final void onCommand(Command cmd, ListItem2 item) {
    Logger.log("Country selected ");
    if (cmd == CommandRegistry.getInstance().getSelectCommand()) {
      // The value of the chosen entry holds the country index as a decimal string, and a
      // non-number throws.
      CountryScreen.setSelectedCountry(this.screen, Integer.parseInt(((ListBox)CountryScreen.getCountryList(this.screen).getSelectedItem()).getSelectedItem().getValue().toString()));
      CountryScreen.getCountryLink(this.screen).clear();
      CountryScreen.getCountryLink(this.screen).addItem(AppDataCache.getInstance().getCountries().values[CountryScreen.getSelectedCountry(this.screen)], null);
      Logger.log("Country set to: " + AppDataCache.getInstance().getCountries().values[CountryScreen.getSelectedCountry(this.screen)]);
    }

    // Runs for every command, including ones other than select.
    MobilBoom.getInstance().showForm(CountryScreen.getTabbedPane(this.screen).getTab(4));
  }
}
