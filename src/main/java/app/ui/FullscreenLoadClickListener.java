/*
 * Click listener that restores the fullscreen activity's web view to full opacity, has the
 * activity process the stored RuleNode again, then hides the retry layout and clears that layout's
 * click listener.
 */
package app.ui;

import android.view.View;

import app.config2.RuleNode;

import com.dallania.ui.MultinavFullscreenWebViewActivity;

public class FullscreenLoadClickListener implements View.OnClickListener {

	public final MultinavFullscreenWebViewActivity activity;
	public final RuleNode group;

	public FullscreenLoadClickListener(MultinavFullscreenWebViewActivity activity, RuleNode group) {
		this.activity = activity;
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		this.activity.webView.setAlpha(1.0f);
		activity.processModule(group);
		activity.retryLayout.setVisibility(View.GONE);
		activity.retryLayout.setOnClickListener(null);
	}
}
