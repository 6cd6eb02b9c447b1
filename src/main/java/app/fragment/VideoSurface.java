/*
 * Video surface that, once an aspect ratio is known, shrinks its measured size to that ratio
 * inside the space it was offered.
 */
package app.fragment;

import android.content.Context;
import android.view.SurfaceView;

public class VideoSurface extends SurfaceView {
    public final VideoPlayerView owner;

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
        if (VideoPlayerView.getAspectRatio(owner) == 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With 1000 by 800 and a ratio of 1.6, the height becomes 625; with 1600 by 800, the
        // fitted height of 1000 is too tall, so the width becomes 1280.
        int shouldBeHeight = (int) (width / VideoPlayerView.getAspectRatio(owner));
        if (shouldBeHeight > height) {
            width = (int) (height * VideoPlayerView.getAspectRatio(owner));
        } else {
            height = shouldBeHeight;
        }
        super.onMeasure(MeasureSpec
                        .makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public VideoSurface(VideoPlayerView owner, Context ctx) {
        super(ctx);
        this.owner = owner;
    }
}
