/*
 * Handler callback that turns a delayed message into a long click on the zoom view.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

public class LongPressHandler implements Handler.Callback {

    public final ZoomImageView owner;

    public LongPressHandler(ZoomImageView view) {
        owner = view;
    }

    @Override
    public boolean handleMessage(Message message) {
        // message 1 is the delayed long press
        if (message.what == 1 && ZoomImageView.getLongClickListener(owner) != null) {
            // The touch count is zeroed and the stored long-click listener is applied around
            // performLongClick, then reset afterwards.
            ZoomImageView.setTouchCount(owner, 0);
            ZoomImageView imageViewTouch = owner;
            ZoomImageView.applyLongClickListener(imageViewTouch, ZoomImageView.getLongClickListener(imageViewTouch));
            owner.performLongClick();
            ZoomImageView.resetLongClickListener(owner, null);
        }
        // Every message is reported as handled, including ones with other codes.
        return true;
    }
}
