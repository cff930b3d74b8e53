/*
 * Exposes ten fixed catalogue labels. Each is looked up by id from ResourceStrings once, when the
 * class is first initialised, and read as a constant from then on.
 */
package unnamed;

/**
 * Conjunto de {@link String}s localizados. 
 */
public final class LocalizedStrings
{	
    
    public final static String artistsLabel;
    public final static String albumsLabel;
    public final static String genresLabel;
    public final static String playlistsLabel;
    public final static String bonusSongsLabel;
    public final static String topSongsLabel;
    public final static  String featuredAlbumsLabel;
    public final static String newAlbumsLabel;
    public final static String chartsLabel;
    public final static String hotPicksLabel;
    
    //////////// Static initialization ////////////
    
    static
    {
      // The fields are final and set only here, so any later change in what ResourceStrings
      // returns is not seen. Each id is read from the shared instance in turn.
      artistsLabel = ResourceStrings.getInstance().getString(26);
      albumsLabel = ResourceStrings.getInstance().getString(17);
      genresLabel = ResourceStrings.getInstance().getString(128);
      playlistsLabel = ResourceStrings.getInstance().getString(201);
      bonusSongsLabel = ResourceStrings.getInstance().getString(34);
      topSongsLabel = ResourceStrings.getInstance().getString(31);
      featuredAlbumsLabel = ResourceStrings.getInstance().getString(95);
      newAlbumsLabel = ResourceStrings.getInstance().getString(179);
      chartsLabel = ResourceStrings.getInstance().getString(37);
      hotPicksLabel = ResourceStrings.getInstance().getString(136);
    }

}
