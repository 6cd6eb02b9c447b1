/*
 * Advances StillCompositionActivity to the next page when media playback ends, as long as the
 * activity has slides.
 */
package app.ui;

import android.media.MediaPlayer;

import com.dallania.ui.StillCompositionActivity;

/**
 * Moves on to the next page when playback completes.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final StillCompositionActivity activity;

    public VideoCompletionListener(StillCompositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without slides there is no page to move to, so completion is ignored.
        if (StillCompositionActivity.getSlides(activity) != null) {
            // The next page is the current page + 1, and the scroll view's width is passed as the
            // page width.
            activity.setCurrentPage(StillCompositionActivity.getCurrentPage(activity) + 1,
                    StillCompositionActivity.getScrollView(activity).getWidth());
        }
    }
}
