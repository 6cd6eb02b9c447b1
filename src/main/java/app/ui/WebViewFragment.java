/*
 * Fragment that hosts the groups web app: onCreateView builds a FrameLayout holding an
 * ErrorWebViewClient web view wired to a GroupChangeHandler for the groups host, shows a loading
 * overlay over it and loads the groups page unless saved state was restored. Static helpers give
 * other classes the web view, container, retry view, loading toggle and a route for store events
 * to the activity. onDestroyView tears the web view down, and onSaveInstanceState saves its
 * session while it exists.
 */
package app.ui;

import android.support.v4.app.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvivel.isnacademy.R;

import app.config2.AppConfig;
import app.config2.UrlBuilder;
import app.config2.WebAppConfig;

public class WebViewFragment extends Fragment {

    public AppWebView webView;
    public FrameLayout container;
    public LinearLayout loadingView;
    public LinearLayout retryView;

    public static void dispatchEvent(WebViewFragment frag, WebAppConfig event) {
        // Events are dropped when getActivity() returns null. A non-null result must implement
        // ProductListener, or the cast throws.
        ProductListener callback = (ProductListener) frag.getActivity();
        if (callback != null) {
            callback.onStore(event);
        }
    }

    public static LinearLayout getRetryView(WebViewFragment frag) {
        return frag.retryView;
    }

    public static void setLoading(WebViewFragment frag, Boolean show) {
        frag.showLoading(show);
    }

    public static FrameLayout getContainer(WebViewFragment frag) {
        return frag.container;
    }

    public static AppWebView getWebView(WebViewFragment frag) {
        return frag.webView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new FrameLayout(this.getActivity());
        // Inflated with no parent, so the layout's root layout attributes are not applied.
        retryView = (LinearLayout) inflater.inflate(R.layout.networkretry, null);
        webView = new ErrorWebViewClient(this, this.getActivity(), "webview");
        String host = AppConfig.getInstance(this.getActivity()).groupsHost;
        String url = "https://" + host;
        GroupChangeHandler webClient = new GroupChangeHandler(this, this.getActivity());
        webView.attachClient(webClient, host);
        // Restoring before the load check lets that check skip the initial load when saved state
        // came back.
        webView.restoreSavedState(savedInstanceState);
        this.container.addView(webView);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(layoutParams);
        webView.setLayoutParams(layoutParams);

        // The overlay is added after the web view, so it sits on top of it in the FrameLayout.
        showLoading(true);

        if (!webView.isStateRestored())
            webView.loadUrl(UrlBuilder.create(url + AppConfig.getInstance(this.getActivity()).getGroupsPath(), this.getActivity()).uri.toString());
        return this.container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds at most one overlay: showing twice keeps the first, and hiding with none shown does
     * nothing. The overlay is inflated afresh each time it is shown.
     */
    public final void showLoading(Boolean show) {
        if (show && loadingView == null) {
            loadingView = (LinearLayout) this.getActivity().getLayoutInflater().inflate(R.layout.loading, null);
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            loadingParams.setMargins(0, 0, 0, 0);
            loadingView.setLayoutParams(loadingParams);
            this.container.addView(loadingView);

        } else if (!show && loadingView != null) {
            this.container.removeView(loadingView);
            loadingView = null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // webView is null after onDestroyView(), so there is nothing to save then.
        if (webView != null)
            webView.saveSessionState(outState);

    }

    @Override
    public void onDestroyView() {

        if (webView != null) {
            // The web view is detached from its parent before it is destroyed. Nulling the field
            // makes onSaveInstanceState() and later calls skip it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

}
