/*
 * Routes link taps in an AppWebView and reports page starts and finishes to it. http, https and
 * native links on the bridge's host are debounced per key and run later through a PendingPageLoad,
 * and mailto links open an email chooser. onPageFinished calls the view's flushPending, so bridge
 * calls queued during the load are sent.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import java.util.Map;

public class MwcWebViewClient extends SessionWebViewClient {
    public final AppWebView owner;

    public MwcWebViewClient(AppWebView owner, Context context, String homeUrl, BridgeInterface client, AppWebView outer) {
        super(context, homeUrl, client, outer);
        this.owner = owner;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts true, so mailto links and any other scheme are always kept from loading in the
        // WebView; only unmatched http, https or native links reach AppWebView.shouldOverride.
        boolean handled = true;
        Uri uri = Uri.parse(url);
        String protocol = uri.getScheme();
        if (protocol != null && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("native") || protocol.equalsIgnoreCase("https"))) {
            // With no callback or no current page URL, the link is not taken here.
            if (this.callback != null && view.getUrl() != null) {
                Context ctx = this.appContext;
                Uri baseUrl = Uri.parse(view.getUrl());
                if (NativeBridge.matchesHost(this.homeUrl, uri, baseUrl)) {
                    String key = uri.getHost() + "/" + uri.getLastPathSegment();
                    Runnable previousIntent = (Runnable) this.pendingLoads.get(key);
                    // A tap on the same key within 500 ms cancels the waiting load, so only the
                    // last one runs.
                    if (previousIntent != null) {
                        this.handler.removeCallbacks(previousIntent);
                        this.pendingLoads.remove(key);
                    }

                    PendingPageLoad runnable = new PendingPageLoad(this, view, uri, key);
                    this.pendingLoads.put(key, runnable);
                    long delay = 500L;
                    this.handler.postDelayed(runnable, delay);
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else if (MailTo.isMailTo(url)) {
            MailTo mailto = MailTo.parse(url);
            Map<String, String> params = mailto.getHeaders();
            String recipient = params.get("to");
            // Without a "to" address nothing opens, and the link is still consumed.
            if (recipient != null) {
                Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", recipient, null));
                if (mailto.getSubject() != null) {
                    emailIntent.putExtra("android.intent.extra.SUBJECT", mailto.getSubject());
                }

                this.appContext.startActivity(Intent.createChooser(emailIntent, "Send email"));
            }
        }

        return handled ? handled : this.owner.shouldOverride(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        // The superclass runs first, then the held bridge calls are sent.
        super.onPageFinished(view, url);
        this.owner.flushPending(url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.owner.onPageStart(url);
        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }
}
