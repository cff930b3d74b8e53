/*
 * Handles the ringtone root reply: it pops the top layer, parses the packet and adds the pair's
 * second part to the form when both the bytes and the parse result are present. The form is marked
 * done and ringtones are shown even on failure, so the screen opens with whatever it already
 * holds.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import javax.microedition.lcdui.Display;

final class RingtoneRootHandler extends ResponseHandler3 {
    private final RingtoneForm form;

    RingtoneRootHandler(RingtoneForm form) {
        this.form = form;
    }

    public final void onResponse(byte[] bytes) {
        FireCanvas.getInstance((Display) null).popLayer();

        if (bytes == null) {
            Logger.log("Error in Ringtone Root packet");
        } else {
            VectorPair pair = (VectorPair) PeerBoxParser.parsePacket(bytes);
            if (pair == null) {
                Logger.log("Error in Ringtone Root packet");
            } else {
                RingtoneForm.addRingtones(this.form, pair.second);
            }
        }

        Logger.log("Ringtone form initialization complete");

        RingtoneForm.markDone(this.form, true);

        MobilBoom.getInstance().showRingtones(false);
    }
}
