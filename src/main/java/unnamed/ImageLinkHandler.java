/*
 * Response handler for an image-link request. A parse failure or an error packet is logged and
 * sends the user back to the preview's previous screen. Any other packet is turned into a URL that
 * the preview loads.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

final class ImageLinkHandler extends ResponseHandler3 {
	private final ImagePreview imageDialog;

	ImageLinkHandler(ImagePreview dialog) {
		imageDialog = dialog;
	}

	public final void onResponse(byte[] response) {
		Object packet = PeerBoxParser.parsePacket(response);
		if (packet == null) {
			Logger.log("Critical error in getting _image link");
			MobilBoom.getInstance().showForm(ImagePreview.getPreviousScreen(imageDialog));
			return;
		} 
		if (packet instanceof ErrorInfo) {
			Logger.log("Error message received: " + ((ErrorInfo) packet).getMessage());
			MobilBoom.getInstance().showForm(ImagePreview.getPreviousScreen(imageDialog));
			return;
		} 
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(SettingsManager.serverHost);
		// The packet's string form is appended directly after the server host to make the URL.
		urlBuffer.append(packet);
		String url = urlBuffer.toString();
		imageDialog.loadImage(url, false);
	}
}
