/*
 * Runnable that performs one deferred bridge call. It dispatches the stored URI through
 * NativeBridge with the owner's callback on the web view, which must be an AppWebView, and then
 * removes its own entry from the owner's pendingLoads under key.
 */
package app.ui;

import android.net.Uri;
import android.webkit.WebView;

public class PendingPageLoad implements Runnable {

	public final SessionWebViewClient owner;
	public final Uri uri;
	public final String key;
    public final WebView webView;

	public PendingPageLoad(SessionWebViewClient owner, WebView webView, Uri uri, String key) {
		this.owner = owner;
		this.webView = webView;
		this.uri = uri;
		this.key = key;
    }

    @Override
    public void run() {
		NativeBridge.dispatchNativeCall((AppWebView) webView, uri, owner.callback, BridgeInterface.class);
		owner.pendingLoads.remove(key);
	}

}
