/*
 * A WebView that holds back JavaScript bridge calls while a page loads and sends them once it has
 * finished. Every loadUrl or postUrl goes through markLoading, which empties the queue and turns
 * queueing on, so callJsFunction stores PendingCall entries instead of calling
 * NativeBridge.sendEvent. The MwcWebViewClient installed by attachClient calls flushPending from
 * onPageFinished, which sends the held calls in order. History is saved and restored in a nested
 * Bundle keyed by the view's name.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import app.config2.AppConfig;

public class AppWebView extends WebView {
    public String name;
    public SessionWebViewClient webClient = null;
    public AppConfig appConfig;
    /**
     * Calls made while queueing, in arrival order; emptied on each new load, on flush and on a
     * load error.
     */
    public ArrayList<PendingCall> pendingCalls;
    public boolean queueing;
    /**
     * True only after restoreSavedState succeeded and before the next load starts.
     */
    public boolean stateRestored;

    /**
     * Calls held for the previous page are discarded rather than sent to the new one.
     */
    public void markLoading(String url) {
        this.pendingCalls.clear();
        this.queueing = true;
        this.stateRestored = false;
    }

    public void onPageStart(String url) {
    }

    /**
     * Sends each held call with the attached client's context, home URL and bridge, then empties
     * the list. Queueing is switched off first, so later calls go straight out.
     */
    public void flushPending(String url) {
        this.queueing = false;
        if (this.pendingCalls.size() > 0) {
            for (PendingCall p : this.pendingCalls) {
                NativeBridge.sendEvent(this.webClient.appContext, this.webClient.homeUrl, this.webClient.bridge, p.script, p.args);
            }
        }

        this.pendingCalls.clear();
    }

    public String getName() {
        return this.name;
    }

    public void loadUrl(String url) {
        super.loadUrl(url);
        this.markLoading(url);
    }

    public void loadUrl(String url, Map<String, String> extraHeaders) {
        super.loadUrl(url, extraHeaders);
        this.markLoading(url);
    }

    public void postUrl(String url, byte[] losData) {
        super.postUrl(url, losData);
        this.markLoading(url);
    }

    public AppWebView(Context context, String name) {
        super(context);
        Pattern.compile("(javascript|mailto):", 2);
        this.queueing = false;
        this.name = name;
        this.pendingCalls = new ArrayList<>();
        this.appConfig = AppConfig.getInstance(context);
        String userAgent = this.appConfig.getWebViewUserAgent(context);
        this.getSettings().setUserAgentString(userAgent);
        // Fixes text zoom at 100 percent, so page text size does not follow the system font scale.
        this.getSettings().setTextZoom(100);
        // Remote debugging only for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
    }

    public SessionWebViewClient createWebViewClient(BridgeInterface client, String homeUrl) {
        return new MwcWebViewClient(this, this.getContext(), homeUrl, client, this);
    }

    /**
     * Returns true only when the outer bundle holds a nested bundle under this view's name and
     * restoreState yields a non-null history; a null name or bundle gives false.
     */
    public Boolean restoreSavedState(Bundle savedInstanceState) {
        Boolean out = false;
        if (this.name != null && savedInstanceState != null) {
            Bundle b = savedInstanceState.getBundle(this.name);
            if (b == null) {
                return out;
            } else {
                out = this.restoreState(b) != null;
                this.stateRestored = out;
                return out;
            }
        } else {
            return out;
        }
    }

    public void clearPage() {
        this.evaluateJs("document.open();document.write('');document.close();");
    }

    /**
     * Drops the held calls and stops queueing, so calls after a failed load are sent at once
     * rather than held.
     */
    public void onReceivedError(WebView view, String error, int errorCode) {
        this.queueing = false;
        this.pendingCalls.clear();
    }

    public void evaluateJs(String js) {
        // Wraps the script in an immediately invoked function, e.g. "a()" becomes
        // "javascript:(function() {\na()\n})();".
        String url = String.format("javascript:(function() {\n%s\n})();", js);
        // Uses the superclass loadUrl directly, bypassing markLoading, so running a script neither
        // resets the queue nor turns queueing on.
        super.loadUrl(url);
    }

    /**
     * Fallback used by MwcWebViewClient for http, https and native links it does not take; false
     * leaves the load to the WebView.
     */
    public boolean shouldOverride(WebView view, String url) {
        return false;
    }

    /**
     * A nested bundle under this view's name lets several named views share one outer bundle;
     * nothing is saved when the name is null.
     */
    public void saveSessionState(Bundle b) {
        if (this.name != null) {
            Bundle wvBundle = new Bundle();
            this.saveState(wvBundle);
            b.putBundle(this.name, wvBundle);
        }
    }

    /**
     * Without an attached client the call is dropped, since sending needs the client's context,
     * home URL and bridge.
     */
    public void callJsFunction(String function, Object[] args) {
        if (this.webClient == null) {
            return;
        }

        // While a page is loading, calls are held back until it has finished
        if (this.queueing) {
            this.pendingCalls.add(new PendingCall(function, args));
        } else {
            NativeBridge.sendEvent(this.webClient.appContext, this.webClient.homeUrl, this.webClient.bridge, function, args);
        }
    }

    /**
     * Only the first call takes effect; later calls keep the existing client.
     */
    public void attachClient(BridgeInterface client, String homeUrl) {
        if (this.webClient != null) {
            return;
        }

        this.webClient = this.createWebViewClient(client, homeUrl);
        this.setWebViewClient(this.webClient);
        this.setWebChromeClient(new LoggingChromeClient(this));
    }

    public boolean isStateRestored() {
        return this.stateRestored;
    }

    static class PendingCall {
        public String script;
        public Object[] args;

        public PendingCall(String script, Object[] args) {
            this.script = script;
            this.args = args;
        }
    }
}
