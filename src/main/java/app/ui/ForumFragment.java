/*
 * Hosts the forum in a web view inside a white FrameLayout, which can also hold a loading overlay
 * and a network-retry view. onCreateView builds the web view client and the bridge controller,
 * restores any saved web state, and loads the sign-in URL only when nothing was restored. The
 * static accessors let the web view client show the retry view and switch the loading overlay on
 * and off. Session data and web state are saved together, and the web view is detached and
 * destroyed along with the fragment's view.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvivel.isnacademy.R;

public class ForumFragment extends app.ui.SessionFragment {

    public LinearLayout retryView;
    public AppWebView webView;
    public FrameLayout container;
    public LinearLayout loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. It joins the container only when RetryWebClient reports error
        // code 1000.
        retryView=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.networkretry, null);
        webView=new RetryWebClient(this,getActivity().getApplicationContext(), "webview");

        ForumWindowController controller = new ForumWindowController(this,getActivity(),sessionData);
        webView.restoreSavedState(savedInstanceState);
        webView.attachClient(controller,this.sessionData.groupConfig.domain);
        this.container=new FrameLayout(getActivity());
        this.container.addView(webView);
        this.container.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(flp);
        webView.setLayoutParams(flp);
        this.container.setLayoutParams(flp);
        // The container must be assigned first, because the overlay is added to it. Because the
        // overlay is added after the web view, it draws on top of it.
        setLoadingVisible(true);
   // A restored web view already shows its own page, and loadUrl would replace that page.
   if(!webView.isStateRestored())  webView.loadUrl(this.sessionData.signinUrl);
        return this.container;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        sessionData.writeToBundle(outState);
        // webView is null after onDestroyView, so web state is saved only while the view exists.
        if(webView!=null) webView.saveSessionState(outState);
    }

    public static LinearLayout getRetryView(ForumFragment fragment) {
        return fragment.retryView;
    }

    public static void setLoading(ForumFragment fragment, Boolean b) {
        fragment.setLoadingVisible(b);
    }

    public static FrameLayout getContainer(ForumFragment fragment) {
        return fragment.container;
    }

    public static AppWebView getWebView(ForumFragment fragment) {
        return fragment.webView;
    }

    /**
     * Showing an overlay that is already shown, or hiding one that is already hidden, does
     * nothing. A new overlay is inflated on each show and dropped on hide.
     */
    public final void setLoadingVisible(Boolean set){
        if(set&&loadingView==null) {
            loadingView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.loading, null);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rp.setMargins(0,0,0,0);
            loadingView.setLayoutParams(rp);
            container.addView(loadingView);
            return;
        }
        if(!set&&loadingView!=null){
            container.removeView(loadingView);
            loadingView=null;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Detached from its parent before destroy, and the field is cleared so that
            // onSaveInstanceState skips it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
