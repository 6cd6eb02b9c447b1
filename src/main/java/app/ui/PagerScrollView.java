/*
 * Horizontal scroll view for the activity's slide pages: after every layout it scrolls the
 * activity's scroll view to the current page, and touches go to the activity's gesture detector.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dallania.ui.StillCompositionActivity;

public class PagerScrollView extends HorizontalScrollView {
    
    // Owning activity
    public final StillCompositionActivity activity;
    
    public PagerScrollView(final StillCompositionActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }
    
    @Override
    public void onScrollChanged(final int offsetX, final int offsetY, final int oldOffsetX, final int oldOffsetY) {
    }
    
    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final HorizontalScrollView scrollView = StillCompositionActivity.getScrollView(activity);
        // Pages count from 1, so page 3 at a width of 1080 scrolls to x 2160.
        scrollView.scrollTo((StillCompositionActivity.getCurrentPage(activity)-1)*getWidth(),0);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        StillCompositionActivity.getGestureDetector(activity).onTouchEvent(event);
        // Returning false without calling super means the built-in drag scrolling never runs.
        return false;
    }
}
