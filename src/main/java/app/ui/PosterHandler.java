/*
 * Dispatches poster messages to an activity held only by a weak reference, and drops them once
 * that activity has been collected. A message with what 2 shows the poster view and what 3 hides
 * it, both for the index in arg1. Other codes are ignored after the base handler runs.
 */
package app.ui;

import android.os.Message;

import app.config2.WeakHandler;
import com.dallania.ui.EPosterCompositionActivity;

public class PosterHandler extends WeakHandler<EPosterCompositionActivity> {
    public PosterHandler(EPosterCompositionActivity holder, EPosterCompositionActivity ref) {
        super(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        EPosterCompositionActivity activity= (EPosterCompositionActivity) ref.get();
            if(activity==null) return;
        switch (msg.what){
            case 2:
                EPosterCompositionActivity.showPosterView(activity, msg.arg1);
                break;
            case 3:
                activity.hidePosterView(msg.arg1);
                break;
        }
    }
}
