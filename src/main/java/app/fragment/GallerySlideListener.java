/*
 * Strip event handler bound to a PlayerView; it declares no methods of its own.
 */
package app.fragment;

public class GallerySlideListener implements ThumbnailStrip.StripEvents {

    public final PlayerView playerView;

    public GallerySlideListener(PlayerView playerView) {
        this.playerView = playerView;
    }

}
