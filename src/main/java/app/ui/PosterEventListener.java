package app.ui;

import android.widget.FrameLayout;

import app.fragment.VideoPlayerView;
import com.norvivel.isnacademy.R;
import com.dallania.ui.EPosterCompositionActivity;

/**
 * When the video viewer closes, this tears down any poster video and clears the current region.
 * Page, zoom and scroll events are ignored.
 */
public class PosterEventListener implements app.fragment.VideoPlayerView.ViewerListener {
    public final EPosterCompositionActivity activity;
    public PosterEventListener(EPosterCompositionActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onDismissed() {

        // Only when a player exists: its layout is removed, the player is released, and the index
        // is reset to -1.
        if(EPosterCompositionActivity.getPosterView(activity) !=null) {
            ((FrameLayout)activity.findViewById(R.id.posterFrameLayout)).removeView(activity.posterLayout);
            EPosterCompositionActivity.getPosterView(activity).release();
            EPosterCompositionActivity.setPosterView(activity, (VideoPlayerView) null);
            EPosterCompositionActivity.setPosterIndex(activity, -1);
        }

        // The region is always cleared. Exceptions from the region callback are swallowed.
        EPosterCompositionActivity.getRegionView(activity).setCurrentRegion(null);
        try {
            activity.onRegionChanged.call();
        } catch (Exception e) {
            }
    }



    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void onZoomed(int page, int zoom) {
    }

    @Override
    public void onScrolled(int page, int offset) {
    }
}
