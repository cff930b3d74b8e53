/*
 * Holds a main menu and a tabbed screen. When the response arrives, it passes the bytes and both
 * of them to MainMenu to build the channels panel.
 */
package unnamed;

final class ByteArrayCallbackTwo extends ResponseHandler3 {

    private final TabbedScreen tabbedScreen;
    private final MainMenu mainMenu;

    ByteArrayCallbackTwo(MainMenu mainMenu, TabbedScreen tabbedScreen) {
        super();
        this.mainMenu = mainMenu;
        this.tabbedScreen = tabbedScreen;
    }

    public final void onResponse(final byte[] data) {
        MainMenu.buildChannelsPanel(mainMenu, data, tabbedScreen);

    }
}
