package app.video.mp4;

/**
 * Listener attached to a RangeFetcher that links it back to
 * the Mp4Loader waiting for the MP4 header.
 */
public class FetchCallback implements RangeFetcher.Listener {
    /**
     * Reference to parent Mp4Loader object
     */
    public final Mp4Loader loader;

    /**
     * Class constructor.
     *
     * @param parent reference to an Mp4Loader instance
     */
    public FetchCallback(Mp4Loader parent) {
        this.loader = parent;
    }
}
