/*
 * Click listener that finishes the fullscreen web view activity it was built with; the clicked
 * view is ignored.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MultinavFullscreenWebViewActivity;

public class FullscreenCloseClickListener implements View.OnClickListener {


	public final MultinavFullscreenWebViewActivity activity;

	public FullscreenCloseClickListener(MultinavFullscreenWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
    }
}
