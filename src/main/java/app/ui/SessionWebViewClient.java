/*
 * Web view client that tracks whether a page load is in progress and injects the native bridge
 * once per finished load. onPageStarted sets pageLoading. onPageFinished flushes cookies, injects
 * the bridge only while a callback exists and the flag is still set, then clears the flag. Errors
 * clear the flag too, so a failed load gets no bridge. They are forwarded with code 1000 to the
 * owner of the MwcWebViewClient subclass this client must be. Each error overload acts only in its
 * own API range, so a failure is reported once.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.download.CookieHelper;

import java.util.HashMap;

public abstract class SessionWebViewClient extends WebViewClient {

  public BridgeInterface callback;
  public Handler handler;
  /**
   * Deferred bridge calls by key; each PendingPageLoad removes its own key after it runs.
   */
  public HashMap<String, Runnable> pendingLoads;
  public AppWebView bridge;
  public String homeUrl = null;
  public Context appContext = null;
  public boolean pageLoading;

	// Only errors of the page that is shown are reported
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only a failure of the URL the view currently shows counts; errors of sub-resources
			// are ignored.
			if (request.getUrl().compareTo(Uri.parse(view.getUrl())) == 0) {

        pageLoading = false;
				super.onReceivedError(view, request, error);
				String url = request.getUrl().toString();
        String description = error.getDescription().toString();

				((MwcWebViewClient) this).owner.onReceivedError(view, url, 1000);
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Handles errors only below API 23, where the request-based overload above takes over.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      pageLoading = false;

      super.onReceivedError(view, errorCode, description, failingUrl);
			((MwcWebViewClient) this).owner.onReceivedError(view, failingUrl, 1000);

		}
	}

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so this client
	 * must be created on a thread that has one.
	 */
	public SessionWebViewClient(Context appContext, String homeUrl, BridgeInterface callback, AppWebView bridge) {
		this.homeUrl = homeUrl;
		this.appContext = appContext;
    this.callback = callback;
    handler = new Handler();
    pendingLoads = new HashMap<>();
    pageLoading = false;
    this.bridge = bridge;
  }

  @Override
  public void onPageFinished(WebView view, final String url) {
  	CookieHelper.getInstance(view.getContext()).flushCookies(view.getContext(), url);

		// Injection needs a callback and a load that onPageStarted began and no error has since
		// ended.
		if (callback != null  && pageLoading) {
			NativeBridge.injectBridge(appContext, homeUrl, (AppWebView) view, url, BridgeInterface.class);
		}
		// Cleared after injection, so another onPageFinished for the same load does not inject a
		// second time.
		pageLoading = false;
		String message = "Page done loading (" + url + ")";
    super.onPageFinished(view, url);

  }

  @Override
  public void onPageStarted(WebView view, final String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    pageLoading = true;
  }

}
