/*
 * A region image view that calls the activity's updatePosterLayout after its own drawing finishes,
 * so the poster layout is updated every time the view redraws.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;

import app.config2.WebAppConfig;
import com.dallania.ui.EPosterCompositionActivity;

public class PosterCanvasView extends RegionImageView {
    public final EPosterCompositionActivity activity;
    public PosterCanvasView(EPosterCompositionActivity activity, Context c, WebAppConfig session) {
        super(c,session);
        this.activity=activity;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        activity.updatePosterLayout();
    }
}
