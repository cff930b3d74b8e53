package unnamed;

final class SongListHandler extends ResponseHandler3 {
   private final FileInfoScreen screen;

   SongListHandler( FileInfoScreen screen) {
      this.screen = screen;
   }

   public final void onResponse(byte[] data) {
      FireCanvas.getInstance(null).popLayer();
      Song[] songs = (Song[])PeerBoxParser.parsePacket(data);
      FileInfoScreen.onItemsLoaded(this.screen, songs);
   }
}
