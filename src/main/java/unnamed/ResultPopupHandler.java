package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

/**
 * Closes the wait popup, returns to the screen and shows the server's answer.
 */
final class ResultPopupHandler extends ResponseHandler3 {
    private final ListScreen back;

    ResultPopupHandler(ListScreen back) {
        this.back = back;
    }

    public final void onResponse(byte[] data) {
        FireCanvas.getInstance(null).popLayer();
        MobilBoom.getInstance().showForm(back);
        String message;
        if (data == null) {
            message = ResourceStrings.getString(299);
        } else {
            message = ((ErrorInfo) PeerBoxParser.parsePacket(data)).getMessage();
        }
        back.showPopup(message, null);
    }
}
