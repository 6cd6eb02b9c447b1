/*
 * Click handler that toggles playback on the underlying playlist player. When the player reports
 * ready, it clears play-when-ready; otherwise it sets it. The button icon changes later, when
 * PlayerView's progress refresh runs.
 */
package app.fragment;

import android.view.View;

public class PlayPauseClickListener implements View.OnClickListener {
    public final PlayerView playerView;

    public PlayPauseClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void onClick(View v) {
        if (((SlideNavigationProvider) playerView.player).isReady()) {
            VideoPlayerView.getPlayer(((SlideNavigationProvider) playerView.player).videoView).setPlayWhenReady(false);
        } else {
            VideoPlayerView.getPlayer(((SlideNavigationProvider) playerView.player).videoView).setPlayWhenReady(true);
        }
    }
}
