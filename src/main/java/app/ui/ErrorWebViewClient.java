/*
 * Web view that reports page start and finish to its WebViewFragment as a loading flag and, on
 * error code 1000, swaps the page for the fragment's retry view. RetryClickListener, attached
 * here, later removes that view again and reloads.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norvivel.isnacademy.R;

public class ErrorWebViewClient extends AppWebView {

	public final WebViewFragment host;

	public ErrorWebViewClient(WebViewFragment owner, Context context, String landingUrl) {
		super(context, landingUrl);
		this.host = owner;
	}

	@Override
	public void flushPending(String url) {
		super.flushPending(url);
		WebViewFragment.setLoading(host, false);
	}

	@Override
	public void onPageStart(String url) {
		WebViewFragment.setLoading(host, true);
	}

	// Replaces the web view with the retry view
	@Override
	public void onReceivedError(WebView view, String failingUrl, int errorCode) {

		// Queueing is switched off and pending calls are dropped for every error code, not only
		// for 1000.
		queueing = false;
		pendingCalls.clear();

		if (errorCode == 1000) {
      Button retryButton = (Button) WebViewFragment.getRetryView(this.host).findViewById(R.id.retryButton);
			retryButton.setOnClickListener(new RetryClickListener(this));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			WebViewFragment.getRetryView(this.host).setLayoutParams(params);
			// The retry view fills the fragment's container, and the web view is made invisible
			// rather than removed, so RetryClickListener can show it again.
			WebViewFragment.getContainer(this.host).addView(WebViewFragment.getRetryView(this.host));

			WebViewFragment.getWebView(this.host).setVisibility(View.INVISIBLE);
		}
	}

}
