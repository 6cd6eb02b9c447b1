/*
 * Hides the poster's progress text and progress bar and resets the poster menu level to 0.
 * INVISIBLE keeps their layout space. Because it touches views, it must run on the UI thread.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.EPosterCompositionActivity;

import java.util.concurrent.Callable;

public class HidePosterTask implements Callable{

    public final EPosterCompositionActivity activity;

    public HidePosterTask(EPosterCompositionActivity activity) {
        this.activity=activity;
    }

    @Override
    public Object call() {
        activity.progressText.setVisibility(View.INVISIBLE);
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.posterMenuHelper.notifyLevel(0);
        return null;
    }
}
