/*
 * Click listener that reloads the given web view, makes it fully opaque again, then hides the
 * activity's retry layout and clears that layout's click listener.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;

import com.dallania.ui.MultinavFullscreenWebViewActivity;

public class FullscreenReloadClickListener implements View.OnClickListener {

	public final MultinavFullscreenWebViewActivity activity;
	public final WebView webView;

	public FullscreenReloadClickListener(MultinavFullscreenWebViewActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public void onClick(View v) {
		this.webView.reload();
		webView.setAlpha(1.0f);
		activity.retryLayout.setVisibility(View.GONE);
		activity.retryLayout.setOnClickListener(null);
	}
}
