package unnamed;

import javax.microedition.lcdui.Command;

final class SimpleModeListener implements ActionHandler {
    private final CountryScreen owner;


    SimpleModeListener(CountryScreen screen) {
        super();
        this.owner = screen;
    }

    /**
     * Every command switches the owner screen to simple mode, whatever the command or item.
     */
    public final void onCommand(Command command, ListItem2 item) {
        Logger.log("Switch to simple mode command ");
        CountryScreen.refreshForm(this.owner);
    }
}
