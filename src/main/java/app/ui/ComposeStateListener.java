/*
 * Listens to a download request for StillCompositionActivity, but acts on only one event. When the
 * request starts, it looks up the TrackList child of the activity's presentation and hands it to
 * the activity as its slides. Every other callback is empty, so progress, errors and completion
 * leave the activity unchanged.
 */
package app.ui;

import app.download.Request;
import app.download.ResultListener;
import com.dallania.ui.StillCompositionActivity;
import content.model.TrackList;

public class ComposeStateListener implements ResultListener {
    public final StillCompositionActivity activity;

    @Override
    public void onSuccess(Request request) {

    }

    @Override
    public void onBitmap(Request request) {

    }

    public ComposeStateListener(StillCompositionActivity activity) {
        this.activity = activity;
    }

    /**
     * findChild may find no TrackList, in which case the activity's setSlides is given null.
     */
    @Override
    public void onStart(Request request) {
        TrackList slides = (TrackList) StillCompositionActivity.getPresentation(activity).findChild(TrackList.class);
        activity.setSlides(slides);

    }

    @Override
    public void onProgress(Request request) {

    }

    @Override
    public void onError(Request request) {

    }

    @Override
    public void onHeaders(Request request) {

    }

    @Override
    public void onPartReceived(Request request) {

    }

    @Override
    public void onComplete(Request request) {

    }
}
