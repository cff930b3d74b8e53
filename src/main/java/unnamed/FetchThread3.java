package unnamed;

/**
 * Loads the url through the controller's loader and gives the result to its fetcher on a separate
 * thread.
 */
final class FetchThread3 extends Thread {
    private final String url;
    private final SongController owner;

    FetchThread3(SongController container, String urlString) {
        owner = container;
        url = urlString;
    }

    @Override
    public final void run() {
        SongController.getFetcher(owner).fetch(SongController.getLoader(owner).load(url), SongController.getLoader(owner));
    }
}
