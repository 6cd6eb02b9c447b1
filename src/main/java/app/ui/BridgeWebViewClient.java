/*
 * Connects the AppWebView hooks to the WebModuleActivity that hosts the page. Each override either
 * handles queued bridge state and then forwards to the activity, or only forwards. URL overriding
 * gives login URLs priority over multinav URLs.
 */
package app.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * The URL decisions and page events all go to the bridge activity, so this class keeps no state of
 * its own.
 */
public class BridgeWebViewClient extends AppWebView {
    public final WebModuleActivity bridge;

    public BridgeWebViewClient(WebModuleActivity bridge, Context context, String baseUrl) {
        super(context, baseUrl);
        this.bridge = bridge;
    }

    /**
     * After an error, queueing is switched off and the queued calls are dropped before the
     * activity is told, so no pending call runs against the failed page.
     */
    @Override
    public void onReceivedError(WebView webView, String newUrl, int flags) {
        this.queueing = false;
        this.pendingCalls.clear();
        this.bridge.onPageLoad(webView, newUrl, flags);
    }

    /**
     * The login check runs first. A URL it handles is never passed on to the multinav check.
     */
    @Override
    public boolean shouldOverride(WebView webView, String pentest) {
        if (this.bridge.handleLoginUrl(webView, pentest)) {
            return true;
        }
        return this.bridge.isMultinavUrl(webView, pentest);
    }

    /**
     * The inherited flush runs before the activity is notified, so pending calls are handled by
     * the time onTitleChanged sees the URL.
     */
    @Override
    public void flushPending(String url) {
        super.flushPending(url);
        this.bridge.onTitleChanged(url);
    }

    /**
     * A page start is forwarded unchanged to the activity's onLoadError.
     */
    @Override
    public void onPageStart(String url) {
        this.bridge.onLoadError(url);
    }

}
