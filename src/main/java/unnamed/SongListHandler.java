/*
 * Closes the top layer, then parses the reply as an array of songs and hands it to the file info
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class SongListHandler extends ResponseHandler3 {
   private final FileInfoScreen screen;

   SongListHandler( FileInfoScreen screen) {
      this.screen = screen;
   }

   public final void onResponse(byte[] data) {
      FireCanvas.getInstance((Display) null).popLayer();
      Song[] songs = (Song[])PeerBoxParser.parsePacket(data);
      FileInfoScreen.onItemsLoaded(this.screen, songs);
   }
}
