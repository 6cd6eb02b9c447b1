/*
 * Tag implementation that carries the StillCompositionActivity. BitmapLoadTask casts a slide's
 * listener to this type to reach the activity.
 */
package app.ui;

import com.dallania.ui.StillCompositionActivity;

public class SlideHost implements Tag {
    public final StillCompositionActivity activity;

    public SlideHost(StillCompositionActivity activity) {
        this.activity = activity;
    }
}
