package app.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * The slide's image. Its size is the slide's geometry, so a size change rescales the slide.
 */
public class SlideImageView extends ImageView {
    public final SlideView slideView;

    public SlideImageView(SlideView slideView, Context context) {
        super(context);
        this.slideView = slideView;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        slideView.updateScale();
    }
}
