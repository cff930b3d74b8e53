/*
 * Response handler that removes the top layer and passes the raw reply bytes to the message
 * composer's recipients callback.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class RecommendationsHandler extends ResponseHandler3 {
    private final MessageComposer panel;

    RecommendationsHandler(MessageComposer composer) {
        this.panel = composer;
    }

    public final void onResponse(byte[] bytes) {
        FireCanvas.getInstance((Display) null).popLayer();

        MessageComposer.onRecipientsReceived(this.panel, bytes);
    }
}
