package unnamed;

import javax.microedition.media.Player;

final class PlayerStarter implements Runnable {
    private final Player player;
    private final String mediaName;
    private final Object argument;
    private final MediaCanvas controller;

    PlayerStarter(final MediaCanvas controller, final Player player, final String event, final Object obj) {
        this.controller = controller;
        this.player = player;
        this.mediaName = event;
        this.argument = obj;
    }

    public final void run() {
        MediaCanvas.handlePlayerEvent(controller, player, mediaName, argument);
    }

}
