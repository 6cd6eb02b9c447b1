/*
 * Click handler that moves the given PlayerView on to its next slide through nextSlide.
 */
package app.fragment;

import android.view.View;

public class NextClickListener implements View.OnClickListener {

    public final PlayerView playerView;

    public NextClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void onClick(View v) {
        playerView.nextSlide();
    }
}
