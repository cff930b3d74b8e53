package unnamed;

/**
 * Asynchronous load task
 */
final class PageLoaderThread
extends Thread {

    /**
     * Index of page to load
     */
    private final int index;

    /**
     * Containing screen
     */
    private final SectionScreen owner;

    /**
     * Creates a new loader
     * 
     * @param owner
     *            controller
     * @param pageIndex
     *            required page index
     */
    PageLoaderThread(final SectionScreen owner, final int pageIndex) {
        super();
        this.owner = owner;
        this.index = pageIndex;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
        // Pages are requested 1-based, so index 0 loads page 1; 7 is passed unchanged as the screen id.
        SectionScreen.getListener(owner).showTrackListByAlbum(SectionScreen.getSection(owner), index + 1, 7);
    }

}
