/*
 * Passes the scroll view's current width and height to the activity's resizeSlides when run;
 * before the first layout pass both sizes are zero.
 */
package app.ui;

import com.dallania.ui.StillCompositionActivity;

public class LayoutSizeRunnable implements Runnable {
    
    // Owning activity
    public final StillCompositionActivity activity;
    
    public LayoutSizeRunnable(final StillCompositionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.resizeSlides(
            StillCompositionActivity.getScrollView(activity).getWidth(),
            StillCompositionActivity.getScrollView(activity).getHeight()
        );
    }
}
