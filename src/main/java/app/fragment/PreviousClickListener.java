/*
 * Click handler that moves the given PlayerView back one slide through previousSlide.
 */
package app.fragment;

import android.view.View;

public class PreviousClickListener implements View.OnClickListener {
    public final PlayerView playerView;

    public PreviousClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void onClick(View v) {
        playerView.previousSlide();
    }

}
