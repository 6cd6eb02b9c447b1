/*
 * Keeps a final reference to its PlaylistPlayer and declares no methods.
 */
package app.fragment;

public class ListenerAdapter implements TrackLoadState.PlaybackObserver {


    public final PlaylistPlayer owner;

    public ListenerAdapter(PlaylistPlayer owner)
    {
        super();
        this.owner = owner;
    }
}
