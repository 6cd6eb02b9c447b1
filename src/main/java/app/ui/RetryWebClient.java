/*
 * Web view for the forum fragment that controls the fragment's overlays. A page start shows the
 * loading overlay, flushing pending calls hides it, and error code 1000 swaps the web view for the
 * retry view. Every error first stops queueing and drops any pending calls.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norvivel.isnacademy.R;

public class RetryWebClient extends app.ui.AppWebView {
    public final ForumFragment fragment;
    @Override
    public void onReceivedError(WebView view, String description, int errorCode) {
        queueing=false;
        pendingCalls.clear();
        // Only code 1000 brings up the retry view. Its button gets a ReloadClickListener, and the
        // web view turns INVISIBLE, keeping its size under the retry view.
        if(errorCode== 1000) {
            Button button = (Button) ForumFragment.getRetryView(fragment).findViewById(R.id.retryButton);
            button.setOnClickListener(new ReloadClickListener(this));
            FrameLayout.LayoutParams fl= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ForumFragment.getRetryView(fragment).setLayoutParams(fl);
            ForumFragment.getContainer(fragment).addView(ForumFragment.getRetryView(fragment));
            ForumFragment.getWebView(fragment).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void flushPending(String url) {
        // The loading overlay is hidden only after the base flush has run.
        super.flushPending(url);
        ForumFragment.setLoading(fragment, false);
    }

    @Override
    public void onPageStart(String url) {
        ForumFragment.setLoading(fragment, true);
    }

    public RetryWebClient(ForumFragment fragment, Context applicationContext, String webview) {
        super(applicationContext, webview);
        this.fragment=fragment;
    }
}
