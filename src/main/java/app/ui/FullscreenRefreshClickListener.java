/*
 * Click listener whose only action is to call isTitleBarAllowed on the fullscreen activity it
 * holds; any return value is discarded.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MultinavFullscreenWebViewActivity;

public class FullscreenRefreshClickListener implements View.OnClickListener {

	public final MultinavFullscreenWebViewActivity activity;

	public FullscreenRefreshClickListener(MultinavFullscreenWebViewActivity activity) {
		this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		this.activity.isTitleBarAllowed();
	}
}
