package unnamed;

import javax.microedition.lcdui.Command;

final class ChannelSelectListener implements ActionHandler {
    private final MainMenu channelView;

    ChannelSelectListener(MainMenu channelView) {
        this.channelView = channelView;
    }

    public final void onCommand(Command command, ListItem2 item) {
        Logger.log("Channel selected");
        // Runs for every command, whichever one fired; the command and item are ignored.
        MainMenu.showSelectedChannel(channelView);
    }
}
