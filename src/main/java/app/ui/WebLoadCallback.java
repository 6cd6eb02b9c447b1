package app.ui;

import android.net.Uri;
import android.webkit.WebView;
import app.auth.LoginListener;

/**
 * Loads the uri in the web view once login succeeded, otherwise finishes the activity.
 */
public class WebLoadCallback implements LoginListener {

    public final WebView webView;
    public final WebModuleActivity activity;
    public final Uri uri;

    public WebLoadCallback(WebModuleActivity webModuleActivity, WebView webView, Uri uri) {
        this.activity = webModuleActivity;
        this.webView = webView;
        this.uri = uri;
    }

    /**
     * Errors are ignored, so the web view loads nothing and the activity stays open.
     */
    @Override
    public void onError(int err) {
    }

    @Override
    public void onLoginResult(boolean res) {
        // A failed login finishes the activity instead of loading the page.
        if( res ) webView.loadUrl(uri.toString());
        else activity.finishWithResult();
    }
}
