/*
 * Records the result of loading one slide's image on the SlideView, in the same way
 * AudioLoadCallback does for audio but without progress updates.
 */
package app.ui;

import android.graphics.Bitmap;

import app.download.BitmapCallback;

/**
 * Still slideshow
 */
public class ImageLoadCallback implements BitmapCallback {
    public final SlideView slideView;

    /**
     * A non-null bitmap marks the image as loaded and lets the slide finish once audio is also in.
     */
    @Override
    public void onBitmapLoaded(Bitmap bmp, Object obj) {
        if(bmp != null) {
            SlideView.setLoadedFlags(slideView, SlideView.getLoadedFlags(slideView) | SlideView.IMAGE_FLAG);
            SlideView.finishLoad(slideView);
        } else {
            // The toggle clears the IMAGE_FLAG bit that loadMedia set before requesting, which
            // allows another request on the next loadMedia call.
            SlideView.setMaskFlags(slideView, SlideView.getMaskFlags(slideView) ^ SlideView.IMAGE_FLAG);
        }
    }

    public ImageLoadCallback(SlideView slideView) {
        this.slideView = slideView;
    }
}
