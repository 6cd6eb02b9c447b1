/*
 * Finishes the given ZxingCaptureActivity when the view this listener is attached to is clicked.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.ZxingCaptureActivity;

public class FinishClickListener implements View.OnClickListener {
    public final ZxingCaptureActivity activity;

    public FinishClickListener(ZxingCaptureActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
