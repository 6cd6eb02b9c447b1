package app.ui;

import android.widget.FrameLayout;

import app.fragment.VideoPlayerView;
import com.norvivel.isnacademy.R;
import com.dallania.ui.EPosterCompositionActivity;

/**
 * When the video viewer closes, this tears down any poster video and clears the current region.
 * Slide changes and the forum and about requests are ignored.
 */
public class PosterEventListener implements app.fragment.VideoPlayerView.ViewerListener {
    public final EPosterCompositionActivity activity;
    public PosterEventListener(EPosterCompositionActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onFinished() {

        // Only when a player exists: its layout is removed, the player is released, and the index
        // is reset to -1.
        if(activity.posterView !=null) {
            ((FrameLayout)activity.findViewById(R.id.posterFrameLayout)).removeView(activity.posterLayout);
            activity.posterView.release();
            activity.posterView = null;
            activity.posterIndex = -1;
        }

        // The region is always cleared. Exceptions from the region callback are swallowed.
        activity.regionView.setCurrentRegion(null);
        try {
            activity.onRegionChanged.call();
        } catch (Exception e) {
            }
    }



    @Override
    public void onSlideChanged(int page) {
    }

    @Override
    public void onForumRequested(int page, int zoom) {
    }

    @Override
    public void onAboutRequested(int page, int offset) {
    }
}
