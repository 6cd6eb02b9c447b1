/*
 * A horizontal scroller that debounces scrolling: each scroll change cancels any pending SELECT_AT
 * message and posts a new one 500 ms later, so selection runs only after scrolling rests.
 */
package app.fragment;

import android.content.Context;
import android.os.Handler;
import android.widget.HorizontalScrollView;

public class ThumbScrollView extends HorizontalScrollView {

    public final ThumbnailStrip strip;

    public ThumbScrollView(ThumbnailStrip strip, Context context)
    {
        super(context);

        this.strip = strip;
    }

    @Override
    public void onScrollChanged(int l, int t, int ol, int ot)
    {
        super.onScrollChanged(l, t, ol, ot);

        Handler handler = this.strip.handler;
        handler.removeMessages(ThumbnailStrip.StripHandler.SELECT_AT);
        // arg1 carries the new left offset and arg2 the old one.
        handler.sendMessageDelayed(handler.obtainMessage(ThumbnailStrip.StripHandler.SELECT_AT, l, ol), 500);
    }
}
