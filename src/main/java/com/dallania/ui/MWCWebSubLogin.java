/*
 * Shows a web page given in the intent's "url" extra, with a close button, a back button and
 * loading and retry overlays. onCreate sets the layout before super.onCreate, wires the buttons,
 * shows the toolbar and loads the URL unless the web view reports restored state. The loading
 * overlay is shown at start and on load errors and removed when the title changes; error code 1000
 * swaps it for a retry overlay. The back button is enabled only when the web view has history.
 * onUrlNavigate opens another instance of this activity with request code 1.
 */
package com.dallania.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.config2.AppConfig;
import app.config2.Rule;
import app.config2.RuleNode;
import app.download.Request;
import content.model.Container;
import app.ui.LoginBackListener;
import app.ui.LoginReloadListener;
import app.ui.LoginSubmitListener;
import app.ui.WebModuleActivity;

import com.norvivel.isnacademy.R;

public class MWCWebSubLogin extends WebModuleActivity {
  public LinearLayout subToolbar = null;
  public ImageButton closeButton = null;
  public ImageButton backButton = null;
  public LinearLayout loadingView = null;
  public LinearLayout retryView = null;
  public String initialUrl = null;
  
  @Override
  public void initViews(Bundle savedInstanceState) {
    subToolbar = (LinearLayout) findViewById(R.id.subtoolbarLayout);
    subToolbar.setBackgroundColor(AppConfig.getInstance(this).getScreenMode());
    
    closeButton = (ImageButton) findViewById(R.id.bt_close);
    backButton = (ImageButton) findViewById(R.id.bt_back);
    
    // The created web view fills websubviewlayout.
    webView = createWebView("webview", savedInstanceState);
    
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.websubviewlayout);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    webView.setLayoutParams(params);
    layout.addView(webView);
    
    
    // The back button starts dimmed and disabled until onTitleChanged or onLoadError finds history
    // to go back to.
    backButton.setAlpha(0.5f);
    backButton.setEnabled(false);
    showLoadingView(true);
    
  }
  
  /**
   * loadingView is null exactly when the overlay is not shown, so repeated calls with the same
   * value do nothing; its top margin starts it below the toolbar.
   */
  public final void showLoadingView(Boolean visibility) {
    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainview);
    
    if (visibility && loadingView == null) {
      loadingView = (LinearLayout) getLayoutInflater().inflate(R.layout.loading, null);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.setMargins(0, getToolbarOffset(), 0, 0);
      loadingView.setLayoutParams(params);
      relativeLayout.addView(loadingView);
    } else if (!visibility && loadingView != null) {
      relativeLayout.removeView(loadingView);
      loadingView = null;
    }
  }
  
  /**
   * Works like showLoadingView, using retryView as the shown flag and giving the overlay a white
   * background.
   */
  public final void showRetryView(Boolean visibility) {
    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainview);
    
    if (visibility && retryView == null) {
      retryView = (LinearLayout) getLayoutInflater().inflate(R.layout.networkretry, null);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.setMargins(0, getToolbarOffset(), 0, 0);
      retryView.setLayoutParams(params);
      relativeLayout.addView(retryView);
      retryView.setBackgroundColor(Color.WHITE);
    } else if (!visibility && retryView != null) {
      relativeLayout.removeView(retryView);
      retryView = null;
    }
  }

  // Top offset for overlay views: the toolbar height while the toolbar is shown, else 0.
  public final int getToolbarOffset() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // 50 dp is converted to pixels for the screen density; at density 2.0 this gives 100.
    int toolbar_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
    if (subToolbar.getVisibility() != View.VISIBLE) {
      return 0;
    } else { return toolbar_height; }
  }
  
  @Override
  public boolean isMultinavUrl(WebView view, String url) {
    
    // No URL is treated as a multi-navigation link here.
    return false;
  }

  @Override
  public boolean handleLoginUrl(WebView view, String url) {
    Uri location = Uri.parse(url);
    if (location.getHost() != null && location.getHost().equalsIgnoreCase(this.groupSession.groupConfig.domain)) {}
    return false;
  }

  @Override
  public void setLoading(boolean enabled) {
    // Before the web view exists nothing changes, not even the toolbar.
    if (webView == null)
      return;
    
    // Returns early when the toolbar already matches the request, so margins are only recomputed
    // on a change; an INVISIBLE toolbar matches neither case and is always switched.
    if (subToolbar.getVisibility() == View.VISIBLE && enabled)
      return;
    else if (subToolbar.getVisibility() == View.GONE && !enabled)
      return;
    else
      subToolbar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.multinavWebViewLayout);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
    
    if (enabled) {
      // The 50 dp top margin equals the toolbar height used by getToolbarOffset, so the web layout
      // starts right below the toolbar.
      int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
      params.setMargins(0, marginInDp, 0, 0);
    } else {
      params.setMargins(0, 0, 0, 0);
    }
    
    layout.setLayoutParams(params);

    // The toolbar offset has just changed, so an open loading overlay is moved to match; the retry
    // overlay is not moved.
    if (loadingView != null) {
      RelativeLayout.LayoutParams paramsLoading = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      paramsLoading.setMargins(0, getToolbarOffset(), 0, 0);
      loadingView.setLayoutParams(paramsLoading);
    }
  }

  @Override
  public void onTitleChanged(String url) {
    
    // initialUrl keeps the first URL reported and is never replaced afterwards.
    if (initialUrl == null) {
      initialUrl = url;
    }
    
    if (webView.canGoBack()) {
      backButton.setAlpha(1f);
      backButton.setEnabled(true);
    } else {
      backButton.setAlpha(0.5f);
      backButton.setEnabled(false);
    }
    // A title change is taken as the page being shown, so the loading overlay is removed.
    showLoadingView(false);
  }
  
  @Override
  public void setFullscreen(boolean enabled) {}
  
  @Override
  public void onCreate(Bundle savedState) {
    // The layout is set before super.onCreate so its views exist while the superclass's onCreate
    // runs.
    setContentView(R.layout.login_subwebview);
    super.onCreate(savedState);
    
    setupButtons();
    // The toolbar is shown and the web layout pushed down before the first page loads.
    setLoading(true);
    
    Bundle extras = getIntent().getExtras();
    // The intent must carry extras, since getExtras returns null when it has none.
    String url = extras.getString("url");
    
    // A restored web view keeps its page after recreation instead of reloading the starting URL.
    if(url != null && !url.isEmpty() && !webView.isStateRestored()) {
      loadUrl(url);
    }
  }
  
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    if(webView != null){
      // The web view's session state goes into the same bundle after the superclass has written
      // its own.
      webView.saveSessionState(outState);
    }
  }
  
  public void setupButtons() {
    closeButton.setOnClickListener(new LoginSubmitListener(this));
    backButton.setOnClickListener(new LoginBackListener(this));
  }

  @Override
  public void onReload() {
    // Reload leaves this screen with result code 65536 rather than reloading the page in place.
    setResult(65536, getIntent());
    finish();
  }

  
  @Override
  public void onLoadError(String url) {
    // The back button is updated as in onTitleChanged, but the loading overlay is shown again
    // instead of removed.
    if (webView.canGoBack()) {
      backButton.setAlpha(1f);
      backButton.setEnabled(true);
    } else {
      backButton.setAlpha(0.5f);
      backButton.setEnabled(false);
    }
    showLoadingView(true);
  }
  
  public void onUrlNavigate(String url) {
    Uri location = Uri.parse(url);
    Bundle bundle = new Bundle();
    bundle.putString("url", location.toString());
    
    // Each navigated URL opens a new instance of this activity on top of this one, with request
    // code 1.
    new MWCWebSubLogin().startSessionActivityForResult(this, 1, bundle);
  }
  
  public void onPageLoad(WebView view, String url, int errorCode) {
    // Only error code 1000 switches to the retry overlay; other codes are ignored. retryView is
    // set at this point, because showRetryView(true) has just created it or kept the one already
    // shown.
    if (errorCode == 1000) {
      showLoadingView(false);
      showRetryView(true);
      Button button = (Button) retryView.findViewById(R.id.retryButton);
      button.setOnClickListener(new LoginReloadListener(this));
    }
  }
  
  @Override
  public void onScopeResult(Rule scope, Container resource) {}

  @Override
  public void onScopeSlide(Rule scope, Container resource) {}


  @Override
  public void onModuleEventAt(RuleNode scope, int evType) {
    // A network error hides the web view by making it fully transparent; its alpha is not restored
    // anywhere in this activity.
    if (evType == Request.ERROR_NETWORK)
      webView.setAlpha(0f);
  }

  @Override
  public void onModuleResult(RuleNode node, Container resource) {}
}
