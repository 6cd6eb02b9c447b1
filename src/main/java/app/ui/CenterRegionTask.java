/*
 * Animates the poster's region view so that it centres and fits the selected region, or the whole
 * image when no region is selected. The scale is the largest factor up to 1 that fits the width,
 * and it is reduced to fit the height when the width fit would overflow the height. The animation
 * carries the region index, or -1 when no region is selected.
 */
package app.ui;

import android.graphics.PointF;

import com.dallania.ui.EPosterCompositionActivity;
import content.model.MapArea;

import java.util.concurrent.Callable;

public class CenterRegionTask implements Callable{

    public final EPosterCompositionActivity activity;

    public CenterRegionTask(EPosterCompositionActivity activity) {
        this.activity=activity;
    }
    @Override
    public Object call() {

        // Does nothing until the image is loaded, because the fit needs the source size. call
        // returns null in both cases.
        if (activity.regionView.isLoaded()) {
            activity.regionView.setStopDrawingMask(false);

            float right=activity.regionView.getSWidth()/2;
            float bottom= activity.regionView.getSHeight()/2;
            PointF q=new PointF(right,bottom);
            // Example: a 1000x800 view on a 2000x3000 image first gets 0.5. Since 3000 x 0.5 =
            // 1500 exceeds 800, the height fit min(1, 800/3000) ≈ 0.267 is used instead.
            float scale = Math.min(1.0f, (float)activity.regionView
                    .getWidth() / activity.regionView.getSWidth());
            if(activity.regionView.getSHeight()*scale>activity.regionView.getHeight()){
                scale = Math.min(1.0f, (float)activity.regionView
                    .getHeight() / activity.regionView.getSHeight());
            }
            MapArea region=activity.regionView.getCurrentRegion();
            // A selected region replaces both the centre and the fit with values from its own
            // bounds, using the same width-then-height rule.
            if(region!=null) {
                right=region.left+((region.right-region.left)/2);
                bottom=region.top+((region.bottom-region.top)/2);
                q=new PointF(right,bottom);
                scale = Math.min(1.0f, (float)activity.regionView
                        .getWidth() / region.getWidth());
                if(region.height*scale>activity.regionView.getHeight()){
                    scale = Math.min(1.0f, (float)activity.regionView
                            .getHeight() / region.height);
                }
            }
            ZoomImageView.ZoomAnimation anim = activity.regionView.animateTo(scale, q);
            anim.duration=500;
            anim.handler=activity.handler;
            anim.regionIndex=region!=null?region.index:-1;


            anim.setEasing(2);
            anim.interruptible=false;
            anim.start();
        }
        return null;
    }
}
