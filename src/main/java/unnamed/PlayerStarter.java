/*
 * Runnable that carries a player, an event name and its data, and forwards all three with its
 * controller to MediaCanvas.handlePlayerEvent on whichever thread runs it.
 */
package unnamed;

import javax.microedition.media.Player;

final class PlayerStarter implements Runnable {
    private final Player player;
    private final String event;
    private final Object eventData;
    private final MediaCanvas controller;

    PlayerStarter(final MediaCanvas controller, final Player player, final String event, final Object eventData) {
        this.controller = controller;
        this.player = player;
        this.event = event;
        this.eventData = eventData;
    }

    public final void run() {
        MediaCanvas.handlePlayerEvent(controller, player, event, eventData);
    }

}
