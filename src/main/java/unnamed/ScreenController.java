/*
 * Keeps one cached instance of each catalog screen and decides, on every show call, whether to
 * reuse it or build a new one from the CatalogClient created in the constructor. Some methods
 * rebuild unless the cached screen was built for the same ids, others only when the cache is empty
 * or holds no content. The result goes to the application singleton's showForm, in many methods
 * only when the screen reports loaded content. The shared suppressNext flag, set by
 * suppressNextNavigation or navigateTo, makes the next id-checked call keep its cache, and each
 * show method clears it. initScreens must run before the category methods, since it creates the
 * loader they read.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ScreenController
{

    /**
     * Always this. It is assigned before the CatalogClient is built, so the client and every
     * screen receive the controller rather than null.
     */
    private final ScreenController owner;

    private final CatalogClient repository;

    /**
     * Created by initScreens and null before it, so showFirstCategory and showSecondCategory
     * depend on initScreens having run.
     */
    private CatalogLoader loader;

    /**
     * categoryScreen and secondCategoryScreen are built on first use and then always reused; any
     * ItemRegistry passed on later calls is ignored.
     */
    private CatalogRootScreen categoryScreen;

    private CatalogRootScreen secondCategoryScreen;

    private SectionScreen albumListScreen;

    private SectionScreen secondAlbumListScreen;

    private AlbumListScreen artistScreen;

    private AlbumListScreen artistBioScreen;

    private SectionScreen searchResultScreen;

    private AlbumListScreen artistAlbumsScreen;

    private CatalogBrowser newReleasesScreen;

    private FeaturedAlbumsScreen3 topChartsScreen;

    private FeaturedSectionScreen trackListScreen;

    private FeaturedSectionScreen secondTrackListScreen;

    private CatalogPage artistDetailsScreen;

    private SongListScreen albumDetailsScreen;

    private FeaturedAlbumsScreen playlistScreen;

    private FeaturedAlbumsScreen2 genreScreen;

    private CatalogScreen2 favoritesScreen;

    private ChannelItemsScreen trackScreen;

    private ContentListScreen artistBonusScreen;

    private GenreListScreen purchasesScreen;

    // when set, the next show call reuses the cached screen instead of rebuilding it
    private boolean suppressNext;

    private Form loadingForm;

    /**
     * Album id the cached albumDetailsScreen was built for. It is -1 until then, and reuse also
     * requires a non-null screen, so the start value alone never matches.
     */
    private long albumId;

    /**
     * Artist id behind the cached artistBonusScreen, with the same -1 start value and non-null
     * check as albumId.
     */
    private long artistBonusId;

    public static boolean debugEnabled = true;

    public ScreenController()
    {
        albumId = -1L;
        artistBonusId = -1L;
        firstTabEnabled = true;
        secondTabActive = false;
        suppressNext = false;
        owner = this;
        repository = new CatalogClient(owner);
    }

    /**
     * Methods that rebuild only on an empty cache ignore this, because they clear the flag before
     * their own check.
     */
    public final void suppressNextNavigation() {
        suppressNext = true;
    }

    public final void initScreens(boolean flag) {
        ResourceStrings.getInstance();
        loadingForm = new Form(ResourceStrings.getString(51));
        // Gauge max -1 is INDEFINITE and value 2 is CONTINUOUS_RUNNING, giving a non-interactive
        // busy indicator that needs no progress updates.
        loadingForm.append(new Gauge("", false, -1, 2));
        loader = new CatalogLoader(repository, owner);
    }

    public final void showFirstCategory() {
        secondTabActive = false;
        // Reads entry 0 of the loader's catalog; elementAt throws if it is empty, and
        // showSecondCategory likewise needs at least two entries.
        showCategory((ItemRegistry)loader.getCatalog().getEntries().elementAt(0));
    }

    public final void showSecondCategory() {
        secondTabActive = true;
        showSecondCategory((ItemRegistry)loader.getCatalog().getEntries().elementAt(1));
    }

    public final void openHome() {
        // Shows nothing itself; it hands a CancelCommand bound to this controller to the
        // singleton's runInBackground.
        MobilBoom.getInstance().runInBackground(new CancelCommand(this));
    }

    public final void showCategory(ItemRegistry categoryItem) {
        suppressNext = false;
        if(categoryScreen == null) {
            categoryScreen = new CatalogRootScreen(repository, categoryItem, owner);
        }
        MobilBoom.getInstance().showForm(categoryScreen);
    }

    public final void showSecondCategory(ItemRegistry categoryItem) {
        suppressNext = false;
        if(secondCategoryScreen == null) {
            secondCategoryScreen = new CatalogRootScreen(repository, categoryItem, owner);
        }
        MobilBoom.getInstance().showForm(secondCategoryScreen);
    }

    public final void showTrack(EntryBatch idName, ItemInfo2 item, ItemRegistry catalogItemInfo, int screenId) {
        // Reuse when suppressNext is set, or when the cached screen loaded locally with channelId
        // equal to item.getSize(). Because || and && short-circuit, item is never read while
        // suppressNext is set, which lets navigateTo pass null.
        if(suppressNext || trackScreen != null && trackScreen.loadedLocally && trackScreen.channelId == item.getSize()) {
            suppressNext = false;
        } else {
            trackScreen = new ChannelItemsScreen(repository, idName, item, catalogItemInfo, owner, screenId);
        }
        suppressNext = false;
        // A screen that failed to load stays cached but is not shown; the next call rebuilds it
        // because loadedLocally is false.
        if(trackScreen.loadedLocally) MobilBoom.getInstance().showForm(trackScreen);
    }

    public final void showTrackList(ItemInfo section, ItemRegistry catalog) {
        // Rebuilds on every normal call with no id comparison; only suppressNext keeps the
        // previous screen. showSecondTrackList and showSearchResults follow the same rule.
        if(!suppressNext) {
            albumListScreen = new SectionScreen(repository, section, catalog, owner);
        }
        suppressNext = false;
        MobilBoom.getInstance().showForm(albumListScreen);
    }

    public final void showSecondTrackList(ItemInfo section, ItemRegistry catalog) {
        if(!suppressNext) {
            secondAlbumListScreen = new SectionScreen(repository, section, catalog, owner);
        }
        suppressNext = false;
        MobilBoom.getInstance().showForm(secondAlbumListScreen);
    }

    public final void showArtistScreen(EntryBatch idName, ItemRegistry catalogItemInfo) {
        Logger.log((new StringBuffer()).append("").append(idName).toString());
        suppressNext = false;
        if(artistScreen == null) {
            // Built on the first call and reused afterwards, whatever idName is passed. The
            // trailing 10 matches this screen's navigateTo code, as 11 and 12 do for the
            // artist-albums and artist-bio screens.
            artistScreen = new AlbumListScreen(repository, idName, catalogItemInfo, owner, 10);
        }
        MobilBoom.getInstance().showForm(artistScreen);
    }

    public final void showArtistBio(EntryBatch idName, ItemRegistry categoryItem) {
        Logger.log((new StringBuffer()).append("").append(idName).toString());
        suppressNext = false;
        if(artistBioScreen == null) {
            artistBioScreen = new AlbumListScreen(repository, idName, categoryItem, owner, 12);
        }
        MobilBoom.getInstance().showForm(artistBioScreen);
    }

    public final void showSearchResults(ItemInfo section, ItemRegistry catalog) {
        if(!suppressNext) {
            searchResultScreen = new SectionScreen(repository, section, catalog, owner);
        }
        suppressNext = false;
        MobilBoom.getInstance().showForm(searchResultScreen);
    }

    public final void showArtistAlbums(EntryBatch idName, ItemRegistry catalogItemInfo) {
        suppressNext = false;
        if(artistAlbumsScreen == null) {
            artistAlbumsScreen = new AlbumListScreen(repository, idName, catalogItemInfo, owner, 11);
        }
        MobilBoom.getInstance().showForm(artistAlbumsScreen);
    }

    public final void showNewReleases() {
        suppressNext = false;
        try
        {
            // Rebuilds when the cache is missing or the previous build had no items, so an empty
            // result is retried on the next call instead of being kept.
            if(newReleasesScreen == null || !newReleasesScreen.hasItems) {
                newReleasesScreen = new CatalogBrowser(repository, owner);
            }
            if(newReleasesScreen.hasItems) MobilBoom.getInstance().showForm(newReleasesScreen);
            return;
        }
        catch(Exception exception)
        {
            Logger.log((new StringBuffer()).append("Some error occured during opening new releases catalog ").append(exception.toString()).toString());
        }
    }

    public final void showTopCharts() {
        suppressNext = false;
        // Same empty-retry rule keyed on hasAlbums; showFavorites and showPurchases use hasItems
        // and hasGenres in the same way.
        if(topChartsScreen == null || !topChartsScreen.hasAlbums) {
            topChartsScreen = new FeaturedAlbumsScreen3(repository, owner);
        }
        if(topChartsScreen.hasAlbums) MobilBoom.getInstance().showForm(topChartsScreen);
    }

    public final void showTrackListByAlbum(ItemInfo catalogItemInfo, long catalogItemId, int screenId) {
        // Reuse needs loaded content plus matching page and catalogId. Example: a screen built
        // with catalogItemId 5 for an item whose getItemId is 3 is reused for (3, 5) but rebuilt
        // for (3, 6).
        if(suppressNext || trackListScreen != null && trackListScreen.loaded && trackListScreen.page == catalogItemId && trackListScreen.catalogId == catalogItemInfo.getItemId()) {
            suppressNext = false;
        } else {
            trackListScreen = new FeaturedSectionScreen(repository, owner, catalogItemInfo, catalogItemId, screenId);
        }
        suppressNext = false;
        if(trackListScreen.loaded) MobilBoom.getInstance().showForm(trackListScreen);
    }

    public final void showSecondTrackListByAlbum(ItemInfo catalogItemInfo, long catalogItemId, int screenId) {
        // Same reuse rule as showTrackListByAlbum, applied to the separately cached second track
        // list.
        if(suppressNext || secondTrackListScreen != null && secondTrackListScreen.loaded && secondTrackListScreen.page == catalogItemId && secondTrackListScreen.catalogId == catalogItemInfo.getItemId()) {
            suppressNext = false;
        } else {
            secondTrackListScreen = new FeaturedSectionScreen(repository, owner, catalogItemInfo, catalogItemId, screenId);
        }
        suppressNext = false;
        if(secondTrackListScreen.loaded) MobilBoom.getInstance().showForm(secondTrackListScreen);
    }

    public final void showArtistDetails(EntryBatch idName, long parentId, long critId, int parentScreenId) {
        Logger.log((new StringBuffer()).append("Showing showArtistScreen : ").append(parentId).append("    ").append(critId).toString());
        // The cached critId is compared with parentId, page with critId and returnIndex with
        // parentScreenId; loaded is not part of the reuse test here.
        if(suppressNext || artistDetailsScreen != null && artistDetailsScreen.critId == parentId && artistDetailsScreen.page == critId && artistDetailsScreen.returnIndex == parentScreenId) {
            suppressNext = false;
        } else {
            artistDetailsScreen = new CatalogPage(repository, owner, idName, parentId, critId, parentScreenId);
        }
        suppressNext = false;
        if(artistDetailsScreen.loaded) MobilBoom.getInstance().showForm(artistDetailsScreen);
    }

    public final void showArtistBonus(long artistId, int page) {
        Logger.log((new StringBuffer()).append("Showing Bonus By Artist : ").append(artistId).append("    ").append(artistBonusScreen).toString());
        // Example: the first call with artistId 42 builds a screen and records 42. A second call
        // with 42 reuses it even if it did not load, and a call with 7 rebuilds.
        if(suppressNext || artistBonusScreen != null && artistBonusId == artistId) {
            suppressNext = false;
        } else {
            artistBonusScreen = new ContentListScreen(repository, owner, artistId);
            artistBonusId = artistId;
        }
        Logger.log((new StringBuffer()).append("").append(artistBonusScreen).toString());
        suppressNext = false;
        if(artistBonusScreen.loaded) MobilBoom.getInstance().showForm(artistBonusScreen);
    }

    public final void showAlbumDetails(long albumId, int albumIndex) {
        showAlbumDetails(albumId, albumIndex, false);
    }

    public final void showAlbumDetails(long albumId, int albumIndex, boolean batchLoad) {
        Logger.log((new StringBuffer()).append("Showing AlbumDetails : ").append(albumId).append("    ").append(albumDetailsScreen).toString());
        if(suppressNext || albumDetailsScreen != null && this.albumId == albumId) {
            suppressNext = false;
        } else {
            CatalogItem4 albumInfo;
            // Details are fetched synchronously before the screen is built. A null result shows an
            // info alert and leaves the old screen and albumId untouched.
            if((albumInfo = this.repository.fetchAlbumDetails(albumId)) == null) {
                Logger.log("Error occured during album details retriving");
                CatalogRootScreen.showInfoAlert();
                return;
            }
            this.albumDetailsScreen = new SongListScreen(owner, albumInfo, albumIndex, batchLoad);
            // Recorded only after a successful fetch, so a failed id is fetched again on the next
            // call.
            this.albumId = albumId;
        }
        Logger.log((new StringBuffer()).append("").append(albumDetailsScreen).toString());
        suppressNext = false;
        if(albumDetailsScreen.hasSongs) MobilBoom.getInstance().showForm(albumDetailsScreen);
    }

    public final void showPlaylist(IdName playlistItem, int screenId) {
        // Reuse is keyed on playlistItem.getId() matching the cached page; short-circuiting keeps
        // the null from navigateTo unread while suppressNext is set.
        if(suppressNext || playlistScreen != null && playlistScreen.loaded && playlistScreen.page == playlistItem.getId()) {
            suppressNext = false;
        } else {
            playlistScreen = new FeaturedAlbumsScreen(repository, owner, playlistItem, screenId);
        }
        suppressNext = false;
        if(playlistScreen.loaded) MobilBoom.getInstance().showForm(playlistScreen);
    }

    public final void showGenre(long genreId) {
        // The genre screen's albumId field holds the genre id it was built for and is compared
        // with genreId.
        if(suppressNext || genreScreen != null && genreScreen.loaded && genreScreen.albumId == genreId) {
            suppressNext = false;
        } else {
            genreScreen = new FeaturedAlbumsScreen2(repository, owner, genreId);
        }
        suppressNext = false;
        if(genreScreen.loaded) MobilBoom.getInstance().showForm(genreScreen);
    }

    public final void showFavorites() {
        suppressNext = false;
        if(favoritesScreen == null || !favoritesScreen.hasItems) {
            favoritesScreen = new CatalogScreen2(repository, owner);
        }
        if(favoritesScreen.hasItems) MobilBoom.getInstance().showForm(favoritesScreen);
    }

    public final void showPurchases() {
        suppressNext = false;
        if(purchasesScreen == null || !purchasesScreen.hasGenres) {
            purchasesScreen = new GenreListScreen(repository, owner);
        }
        if(purchasesScreen.hasGenres) MobilBoom.getInstance().showForm(purchasesScreen);
    }

    /**
     * Maps a numeric screen code back to its cached screen by setting suppressNext and calling the
     * show method with placeholder arguments, which id-checked methods never read. Codes without a
     * case, such as 0 or 13 to 15, do nothing except leave suppressNext set for the next call.
     */
    public final void navigateTo(int targetScreen)
    {
        Logger.log((new StringBuffer()).append(" ").append(targetScreen).toString());
        suppressNext = true;
        switch(targetScreen) {
        case 17:
            showSearchResults(null, null);
            return;

        case 1:
            showNewReleases();
            return;

        case 2:
            showTopCharts();
            return;

        case 3:
            showGenre(0L);
            return;

        case 4:
            showPlaylist(null, -1);
            return;

        case 5:
            showAlbumDetails(0L, -1);
            return;

        case 6:
            showSecondTrackList(null, null);
            return;

        case 7:
            showTrackList(null, null);
            return;

        case 8:
            showTrackListByAlbum(null, 0L, -1);
            return;

        case 9:
            showSecondTrackListByAlbum(null, 0L, -1);
            return;

        case 16:
            showArtistDetails(null, -1L, -1L, -1);
            return;

        // The methods for codes 1, 2, 10 to 12, 18 and 19 clear the flag first, so they keep their
        // screen only if it already exists and, where checked, has content.
        case 10:
            showArtistScreen(null, null);
            return;

        case 11:
            showArtistAlbums(null, null);
            return;

        case 12:
            showArtistBio(null, null);
            return;

        case 18:
            showPurchases();
            return;

        case 19:
            showFavorites();
            return;

        case 20:
            showArtistBonus(0L, 0);
            break;

        default:
            break;
        }
    }

    public boolean firstTabEnabled;

    /**
     * Set false by showFirstCategory and true by the no-argument showSecondCategory; the
     * one-argument overloads leave it unchanged.
     */
    public boolean secondTabActive;
}
