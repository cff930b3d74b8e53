package unnamed;

final class CatalogResponseHandler extends ResponseHandler3 {
    private final SongMenu menu;

    CatalogResponseHandler(SongMenu menu) {
        this.menu = menu;
    }

    public final void onResponse(byte[] data) {
        Object packet = PeerBoxParser.parsePacket(data);
        if (packet instanceof Song[] && ((Song[]) packet).length > 0) {
            Song[] songs = (Song[]) packet;
            SongMenu.setSelectedSong(menu, songs[0]);
            SongMenu.onSongInCatalog(menu, songs[0].getSongIndex());
        } else {
            SongMenu.onSongNotFound(menu);
        }
    }
}
