package com.norvivel.isnacademy.ui;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A web view's URL is its page's, as on a device: running a javascript: URL in it leaves it alone. */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {
    private String page;

    @Override
    @Implementation
    protected void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            page = url;
        }
        super.loadUrl(url);
    }

    @Override
    @Implementation
    protected String getUrl() {
        return page;
    }
}
