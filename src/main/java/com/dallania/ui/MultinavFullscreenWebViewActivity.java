/*
 * Full-screen web page launched with a url extra. It loads that URL unless the web view was
 * restored, and shows progress and retry overlays while loading or after failures. isMultinavUrl
 * keeps links to the group domain or to the first page's host inside the view and opens other
 * hosts with ACTION_VIEW. setLoading shows a title bar during loading and moves the web view down
 * to clear it. Further navigation opens another instance, module and scope results start viewer
 * activities, and onReload ends this activity with a result code.
 */
package com.dallania.ui;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.AppConfig;
import app.config2.Rule;
import app.config2.RuleNode;
import content.model.Container;
import app.download.Request;
import app.ui.FullscreenCloseClickListener;
import app.ui.FullscreenExitClickListener;
import app.ui.FullscreenLoadClickListener;
import app.ui.FullscreenReloadClickListener;
import app.ui.FullscreenRefreshClickListener;
import app.ui.FullscreenRetryClickListener;
import app.ui.WebModuleActivity;

import com.norvivel.isnacademy.R;
import com.dallania.ui.viewer.MWCViewerActivity;

public class MultinavFullscreenWebViewActivity extends WebModuleActivity {

    /**
     * Set from the first title passed to onTitleChanged, not from the intent's URL; its host is
     * compared in isMultinavUrl.
     */
    public String initialUrl = null;

    @Override
    public boolean isMultinavUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if(uri.getHost()!=null && uri.getHost().equalsIgnoreCase(this.groupSession.groupConfig.domain)) {
            return false;
        }
        if(this.initialUrl==null) {
            return false;
        }
        // initialUrl may have no host (a title or about:blank), which never matches
        if(uri.getHost()!=null && uri.getHost().equalsIgnoreCase(Uri.parse(this.initialUrl).getHost())) {
            return false;
        }
        // Links to other hosts open in an external viewer
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity throws ActivityNotFoundException when no app can view the URL.
        startActivity(intent);

        return true;
    }

    public LinearLayout titleBar = null;
    public LinearLayout retryLayout = null;
    public LinearLayout progressLayout = null;
    public Button retryButton = null;
    public TextView doneButton = null;
    public ImageView closeButton = null;

    @Override
    public void onPageLoad(WebView webview, String url, int status) {
        // Status 1000 is handled as a failed load; the retry overlay gets a listener holding the
        // web view that failed.
        if(status==1000) {
            progressLayout.setVisibility(View.INVISIBLE);
            webview.setAlpha(0.0f);
            retryLayout.setVisibility(View.VISIBLE);
            retryLayout.setOnClickListener(new FullscreenReloadClickListener(this, webview));
        }
    }

    @Override
    public void onModuleEvent(RuleNode scope) {
        progressLayout.setVisibility(View.INVISIBLE);
        webView.setAlpha(1.0f);
    }

    @Override
    public void onModuleEventAt(RuleNode scope, int status) {
        // Only Request.ERROR_NETWORK is handled as a failed load.
        if(status== Request.ERROR_NETWORK) {
            webView.setAlpha(0.0f);
            progressLayout.setVisibility(View.INVISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
            // Clicking the overlay retries the scope that failed.
            retryLayout.setOnClickListener(
                    new FullscreenLoadClickListener(this, scope)
            );
        }
    }

    @Override
    public void onModuleResult(RuleNode scope, Container page) {
        new MWCViewerActivity().startWithScope(this, scope);
    }

    @Override
    public void onScopeResult(Rule scope, Container page) {
        new EPosterCompositionActivity().startWithScope(this, scope);
    }

    @Override
    public void onUrlNavigate(String url) {
        Uri uri = Uri.parse(url);
        Bundle b = new Bundle();
        b.putString("url",uri.toString());

        // Opens one more instance of this activity with request code 1, so pages stack.
        new MultinavFullscreenWebViewActivity().startSessionActivityForResult(this,1, b);
    }

    @Override
    public void onReload() {
        // Ends the activity with its launch intent unchanged as the result data.
        setResult(65536, getIntent());
        finish();
    }

    @Override
    public void initViews(Bundle savedInstance) {
        this.retryLayout = (LinearLayout) findViewById(R.id.fullscreenRetryLayout);
        // The overlay works from the start with a refresh listener; onPageLoad and onModuleEventAt
        // replace it with their own listener after a failure.
        retryLayout.setOnClickListener(new FullscreenRefreshClickListener(this));

        this.titleBar = (LinearLayout)findViewById(R.id.fullscreenTitleBar);
        this.titleBar.setBackgroundColor(AppConfig.getInstance(this).getScreenMode());
        retryButton = (Button)findViewById(R.id.btnFullScreenRetry);
        this.doneButton = (TextView)findViewById(R.id.fullscreenDoneBtn);
        this.closeButton = (ImageView)findViewById(R.id.fullscreenCloseBtn);
        // The web view is created after the buttons are found, so bindButtons can run once this
        // returns.
        webView = this.createWebView("webview",savedInstance);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.multinavWebViewLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        layout.addView(webView);

        progressLayout = (LinearLayout)findViewById(R.id.fullscreenWebViewProgress);
    }

    @Override
    public void onScopeSlide(Rule node, Container page) {
        new StillCompositionActivity().startWithScope(this, node);
    }

    @Override
    public void onTitleChanged(String title) {
        if(initialUrl==null) {
            initialUrl = title;
        }
        progressLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onModuleOpened(RuleNode scope) {
        progressLayout.setVisibility(View.VISIBLE);
        webView.setAlpha(0.0f);
    }

    @Override
    public void setLoading(boolean loading) {
        // Returns early while the web view does not exist yet.
        if(webView==null) {
            return;
        }
        // These two checks skip the work when the bar is already in the requested state.
        if(titleBar.getVisibility()==View.VISIBLE && loading) {
            return;
        }
        if(titleBar.getVisibility()==View.GONE && loading==false) {
            return;
        }
        titleBar.setVisibility(loading?View.VISIBLE:View.GONE);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.multinavWebViewLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();

        if(loading) {
            // Leave room for the 50dp title bar
            int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    50, getResources().getDisplayMetrics());
            params.setMargins(0,marginPx,0,0);
        } else {
            params.setMargins(0,0,0,0);
        }
        layout.setLayoutParams(params);
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadError(String url) {
        // After a load error the progress overlay is shown again.
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in MultinavActivity, the layout is set before super.onCreate.
        this.setContentView(R.layout.multinav_fullscreen_webview);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.hide();
        }
        // Buttons get their listeners and the title bar is shown before any URL loads.
        bindButtons();
        setLoading(true);

        // The url extra is written by onUrlNavigate in either activity. A restored web view keeps
        // the page saved by onSaveInstanceState instead of loading it again.
        String url = getIntent().getExtras().getString("url");
        if(url!=null && !url.isEmpty()) {
            if(!webView.isStateRestored()) {
                loadUrl(url);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.webView!=null) {
            webView.saveSessionState(outState);
        }

    }

    public boolean isTitleBarAllowed()
    {
        return false;
    }

    public void bindButtons() {
        // Needs retryButton, closeButton and doneButton already set by initViews; otherwise these
        // calls throw NullPointerException.
        retryButton.setOnClickListener(new FullscreenRetryClickListener(this));
        closeButton.setOnClickListener(new FullscreenCloseClickListener(this));

        doneButton.setOnClickListener(new FullscreenExitClickListener(this));
    }
}
