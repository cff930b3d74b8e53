/*
 * Turns a server response into the owner's stream URL. A String token from the parsed packet is
 * appended to the configured stream prefix, and anything else clears the URL. The stream is marked
 * ready in both cases.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

final class HttpResponseHandler extends ResponseHandler3 {
  private final MediaCanvas owner;

  HttpResponseHandler(MediaCanvas owner) {
    this.owner = owner;
  }

  public final void onResponse(byte[] data) {
    Object parsedToken;
    if ((parsedToken = PeerBoxParser.parsePacket(data)) != null
        && parsedToken instanceof String) {
      MediaCanvas.setStreamUrl(owner, new StringBuffer().append(
          SettingsManager.streamUrl).append(parsedToken).toString());
    } else {
      MediaCanvas.setStreamUrl(owner, null);
    }
    MediaCanvas.markStreamReady(owner, true);
  }
}
