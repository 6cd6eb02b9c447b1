/*
 * Click listener for the retry view set up by ErrorWebViewClient: it removes that view from the
 * fragment's container, clears the page, reloads it and makes the web view visible again.
 */
package app.ui;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {

	public final ErrorWebViewClient owner;

	public RetryClickListener(ErrorWebViewClient owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		WebViewFragment.getContainer(owner.host).removeView(WebViewFragment.getRetryView(owner.host));
		WebViewFragment.getWebView(owner.host).clearPage();
		WebViewFragment.getWebView(owner.host).reload();

		WebViewFragment.getWebView(owner.host).setVisibility(View.VISIBLE);
	}
};
