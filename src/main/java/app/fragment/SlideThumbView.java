/*
 * A slide thumbnail that, when a touch ends, asks the player behind the strip's listener to seek
 * to the tapped slide's index.
 */
package app.fragment;

import android.content.Context;
import android.view.MotionEvent;

public class SlideThumbView extends ThumbnailStrip.ThumbnailView {

    public final ThumbnailStrip owner;

    public SlideThumbView(ThumbnailStrip owner, SlideItem slide, Context context, int index)
    {
        super(slide, context, index);
        this.owner = owner;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ThumbnailStrip.StripEvents events = this.owner.event;
            SlideItem tapped = slide;
            // The casts assume the strip's event is a GallerySlideListener whose player is a
            // SlideNavigationProvider.
            VideoPlayerView.getPlayer(((SlideNavigationProvider) ((GallerySlideListener) events).playerView.player).videoView).seekToItem(tapped.index);
        }
        // Returning true claims the gesture from ACTION_DOWN on, which lets ACTION_UP reach this
        // view.
        return true;
    }
}
