/*
 * Shows a browse web view and, on tablets, a second content web view beside it, and passes
 * lifecycle, back, gateway and notification events into the pages as JavaScript calls. On phones
 * initViews makes contentWebView the same object as webView, so most methods that call both pages
 * first check webView!=contentWebView to avoid calling the one page twice. onCreate builds the
 * drawer and a top bar of buttons, then resetBrowseViews loads the home URL and, on tablets, the
 * panel URL. An open module fragment is kept in pendingModule until dismissModule removes it and
 * sends onCloseModule to the pages. Links, module results and scope results start other
 * activities.
 */
package com.dallania.ui;

import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import app.util.support.CommonUtils;
import app.auth.IdSet;
import app.config2.Rule;
import app.config2.RuleNode;
import app.config2.ScanResultHandler;
import app.config2.WebAppConfig;
import content.model.Container;
import app.download.Request;
import app.config.PushManager;
import app.ui.ActivityClickListener;
import app.ui.AppWebView;
import app.ui.ContentTask;
import app.ui.HideMenuListener;
import app.ui.ItemClickListener;
import app.ui.MarkerInterface;
import app.ui.MultinavNavListener;
import app.ui.MultinavReloadClickListener;
import app.ui.NativeBridge;
import app.ui.ProductListener;
import app.ui.ShowDialogListener;
import app.ui.WebModuleActivity;
import app.fragment.ViewerFragment;

import com.norvivel.isnacademy.R;
import com.dallania.ui.viewer.MWCViewerActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Popup menu clicks go through onMenuItemClick into onOptionsItemSelected, so popup items and
 * action bar items share one switch.
 */
public class MultinavActivity extends WebModuleActivity
        implements PopupMenu.OnMenuItemClickListener, ProductListener {
    public LinearLayout browseLayout = null;
    public LinearLayout mainLayout = null;
    public ViewGroup contentLayout = null;
    public DrawerLayout drawerLayout;
    /**
     * On tablets a separate view created in initViews; on phones the same reference as webView.
     * onDestroy destroys and nulls it only when it is separate.
     */
    public AppWebView contentWebView = null;
    public RelativeLayout webViewLayout = null;
    public LinearLayout progressLayout = null;

    public LinearLayout retryLayout = null;
    /**
     * The module fragment now shown, or null when none. dismissModule casts it to both
     * ViewerFragment and Fragment.
     */
    public MarkerInterface pendingModule = null;

    public void changeMultinavUrl(final String url, final String baseUrl) {
        // The check is a substring test, so any URL that contains data:text/html anywhere is
        // dropped without loading.
        if (url.contains("data:text/html")) return;
        Uri.parse(url);
        webView.loadUrl(url);
        url.contains("data:text/html");
        String u = "changeMultinavURL: " + url;
    }

    @Override
    public void notifyModuleClosed(RuleNode scope){
        HashMap<String,Object>map = new HashMap<>();
        Integer cid, ctype;

        if(!scope.isGroup()) {
            Rule r = (Rule) scope;
            cid=r.conf;
            ctype=r.ctype;

        } else {
            cid=0;
            ctype=0;
        }
        map.put("cm_id", cid);
        map.put("c_id", ctype);

        webView.callJsFunction("onCloseModule", new HashMap[]{map});
        // On phones both fields point at one view, so without this check the page would get the
        // event twice.
        if(webView!=contentWebView && contentWebView!=null) {
            map = new HashMap<>();
            if(!scope.isGroup()) {
                Rule r = (Rule) scope;
                cid=new Integer(r.conf);
                ctype=new Integer(r.ctype);
            } else {
                cid=new Integer(0);
                ctype=new Integer(0);
            }
            map.put("cm_id", cid);
            map.put("c_id", ctype);
            contentWebView.callJsFunction("onCloseModule", new HashMap[]{map});
        }
    }

    @Override
    public void notifyWindowClosed(String url) {
        HashMap<String,Object>map = new HashMap<>();
        map.put("url", url);

        webView.callJsFunction("onCloseWindow", new HashMap[]{map});
        if(webView!=contentWebView && contentWebView!=null) {
            contentWebView.callJsFunction("onCloseWindow", new String[]{url});
        }
    }

    /**
     * Called with init=true from onCreate and init=false from the home item. Example: init=true on
     * a restored web view keeps the restored pages and loads nothing; init=false always reloads
     * the home URL (and the panel URL on tablets), but pages are cleared only when the view was
     * not restored.
     */
    public void resetBrowseViews(boolean init) {
        // Any open module is closed first so the reset pages are not covered by its fragment.
        dismissModule();
        if(!webView.isStateRestored()) {
            webView.clearPage();
            contentWebView.clearPage();
        }

        // Alpha goes back to 1 because onModuleOpened, onPageLoad and onModuleEventAt set it to 0
        // to hide a page behind the progress or retry overlay.
        webView.setAlpha(1.0f);
        if(contentWebView!=webView) {
            contentWebView.setAlpha(1.0f);
        }
        // The progress overlay stays until onTitleChanged or onModuleEvent hides it.
        progressLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        if(!init || !webView.isStateRestored()) {
            changeBrowseUrl(groupSession.homeUrl);
        }
        if(settings.isTablet(this)) {
            if(!init || !webView.isStateRestored()) {
                changeContentUrl(groupSession.panelUrl);
            }
        }

        // On tablets this collapses the content pane to width 0 and hides it; on phones
        // setFullscreen returns at once.
        setFullscreen(false);

    }

    @Override
    public void onBackPressed() {
        // Back is only passed to the pages as onBack; super.onBackPressed is not called, so the
        // key does not close the activity from here.
        webView.callJsFunction("onBack", new HashMap[0]);
        if(contentWebView!=null) {
            if(webView!=contentWebView) {
                contentWebView.callJsFunction("onBack", new HashMap[0]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.multinav_layout);

        // setContentView runs before super.onCreate so the layout's views already exist when the
        // base class's creation code runs.
        super.onCreate(savedInstanceState);
        applyOrientation();


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        int nbc = getResources().getColor(R.color.foreground_darker);
        navigationView.setBackgroundColor(nbc);
        boolean lightNav = CommonUtils.isLightColor(nbc);
        // Text colour is picked for contrast: black on a light drawer background, white on a dark
        // one.
        navigationView.setItemTextColor(lightNav?ColorStateList.valueOf(Color.BLACK):ColorStateList.valueOf(Color.WHITE));
        if(settings.groupSelectEnabled) {
            Menu nmenu = navigationView.getMenu();
        }

        navigationView.setNavigationItemSelectedListener(new MultinavNavListener(this));

        // init=true keeps any pages restored from saved state instead of reloading them.
        resetBrowseViews(true);

        handleGatewayIntent(getIntent());
        // The push token, when present and non-empty, is handed with the session to a ContentTask.
        String registrationId = PushManager.getToken(this);
        if(registrationId!=null && !registrationId.isEmpty()) {
            ContentTask task = new ContentTask(this);
            task.execute(this, registrationId, groupSession);
        }


        // The bar fills left to right in addView order: header button, then title or spacer, then
        // the settings button, then a second button when groupSelectEnabled is on.
        LinearLayout bar = (LinearLayout) this.findViewById(R.id.acbar);
        AppCompatImageButton img = new AppCompatImageButton(this);
        // 5dp padding on left, top and bottom, none on the right.
        img.setPadding(CommonUtils.dpToPx(this, 5), CommonUtils.dpToPx(this, 5), 0, CommonUtils.dpToPx(this, 5));
        img.setBackgroundColor(Color.TRANSPARENT);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setAdjustViewBounds(true);
        img.setOnClickListener(new HideMenuListener(this));

        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        logoParams.gravity = Gravity.LEFT;
        img.setLayoutParams(logoParams);
        bar.addView(img);

        if(settings.groupSelectEnabled) {
            Space spacer = new Space(this);
            // A fixed 5dp gap here, unlike the weight-1 spacer in the other branch.
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(this, 5), ViewGroup.LayoutParams.MATCH_PARENT);
            spacer.setLayoutParams(spacerParams);
            bar.addView(spacer);

            TextView title = new AppCompatTextView(this, null, android.R.attr.textViewStyle);
            // The title text shrinks to fit between 5 and 20 dip in 1 dip steps.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 5, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int mr = CommonUtils.dpToPx(this, 5);
            lp.setMargins(mr,mr,mr,mr);
            // Weight 1 lets the title take the leftover width, which pushes the buttons after it
            // to the right edge.
            lp.weight = 1;
            title.setLayoutParams(lp);
            try {
            // openFileInput reads from the app's private files; when app-header is missing it
            // throws FileNotFoundException, an IOException, so the catch shows the group name
            // instead. When the file exists the header image goes on img and the title stays
            // empty.
            FileInputStream fis = this.openFileInput("app-header");
                if(fis!=null) {
                    Drawable d = Drawable.createFromStream(fis, "app-header");
                    img.setImageDrawable(d);
                    fis.close();
                } else {
                    title.setText(groupSession.groupName);
                }
            }catch(IOException nf) {
                title.setText(groupSession.groupName);
            }



            bar.addView(title);
        } else {
            // Without groupSelectEnabled, this weight-1 spacer pushes the following buttons to the right
            // edge.
            Space spacer = new Space(this);
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            spacerParams.weight = 1;
            spacer.setLayoutParams(spacerParams);
            // Without the header file the button shows the bundled toplogo, fitted and centred
            // rather than stretched.
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setAdjustViewBounds(false);
            img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.toplogo));
            bar.addView(spacer);
        }

        // Same colour as the drawer background, used below to tint the icons for contrast.
        int ncolor = getResources().getColor(R.color.foreground_darker);


        AppCompatImageButton menuBtn = new AppCompatImageButton(this);
        menuBtn.setOnClickListener(new ActivityClickListener(this));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int bottomMargin = 0;
        int topMargin = 0;
        int leftMargin = 0;
        int rightMargin = CommonUtils.dpToPx(this, 20);
        lp.gravity = Gravity.RIGHT;
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        menuBtn.setLayoutParams(lp);
        menuBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable d = AppCompatResources.getDrawable(this, R.drawable.ic_settings);
        // SRC_IN repaints the icon's opaque pixels in one colour: dark grey on a light bar, white
        // on a dark bar.
        d.setColorFilter(CommonUtils.isLightColor(ncolor) ? Color.DKGRAY : Color.WHITE, PorterDuff.Mode.SRC_IN);
        menuBtn.setImageDrawable(d);
        menuBtn.setPadding(CommonUtils.dpToPx(this, 0), 0, CommonUtils.dpToPx(this, 0), 0);
        menuBtn.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(menuBtn);

        // The group button only exists in group mode and sits after the settings button with a
        // 10dp right margin.
        if(settings.groupSelectEnabled) {
            AppCompatImageButton groupButton = new AppCompatImageButton(this);
            groupButton.setOnClickListener(new ShowDialogListener(this));

            LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int groupBottomMargin = 0;
            int groupTopMargin = 0;
            int groupLeftMargin = 0;
            int groupRightMargin = CommonUtils.dpToPx(this, 10);
            groupParams.gravity = Gravity.RIGHT;
            groupParams.setMargins(groupLeftMargin, groupTopMargin, groupRightMargin, groupBottomMargin);
            groupButton.setAdjustViewBounds(true);
            groupButton.setLayoutParams(groupParams);
            groupButton.setPadding(CommonUtils.dpToPx(this, 5), CommonUtils.dpToPx(this, 5), CommonUtils.dpToPx(this, 5), CommonUtils.dpToPx(this, 5));
            Drawable groupIcon = AppCompatResources.getDrawable(this, R.drawable.mlg_icon);
            groupIcon.setColorFilter(CommonUtils.isLightColor(ncolor) ? Color.GRAY : Color.WHITE, PorterDuff.Mode.SRC_IN);
            groupButton.setImageDrawable(groupIcon);
            groupButton.setBackgroundColor(Color.TRANSPARENT);
            bar.addView(groupButton);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returning false shows no options menu; onOptionsItemSelected is still reached through
        // onMenuItemClick.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        IdSet ids = IdSet.current;
        // The login case has no return: it closes the module and then falls out of the switch to
        // the super call.
        switch(item.getItemId()){
            case android.R.id.home:
                resetBrowseViews(false);
                return true;
            case R.id.About:
                onUrlNavigate(groupSession.aboutUrl);
                return true;
            case R.id.login:
                dismissModule();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isSessionRequired() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Only a separate content view is detached and destroyed here; on phones it is webView,
        // which is not touched. The view is removed from its parent before destroy.
        if(webView!=contentWebView && contentWebView!=null) {
            ViewGroup v = (ViewGroup)contentWebView.getParent();
            if(v!=null) {
                v.removeView(contentWebView);
            }
            contentWebView.destroy();
            contentWebView= null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        return this.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleGatewayIntent(intent);
        super.onNewIntent(intent);
    }

    public void handleGatewayIntent(Intent intent) {
        Uri data = intent.getData();
        if(data==null) {
            return;
        }
        String scheme = data.getScheme();
        if(scheme.equalsIgnoreCase(settings.getDomain())) {
            if(data.getHost()!=null && data.getHost().equalsIgnoreCase("gateway")) {
                String gatewayUrl = null;
                try {
                    gatewayUrl = data.getQueryParameter("data");
                    if(gatewayUrl!=null) {
                        // On phones this is skipped, so the single page gets onGateway once from
                        // the line below.
                        if(settings.isTablet(MultinavActivity.this)) {
                            contentWebView.callJsFunction("onGateway", new String[]{gatewayUrl});
                        }
                        webView.callJsFunction("onGateway",new String[] { gatewayUrl });
                    }
                } catch(Exception e) {

                }

            }
        }

    }

    public void toggleDrawer(View view) {
        // The navigation drawer sits on the right edge, so Gravity.RIGHT is used both to test and
        // to open it.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(contentWebView!=null) {
            if(webView!=contentWebView) {
                // onVisible is sent only to a separate content view; null means no arguments.
                contentWebView.callJsFunction("onVisible", null);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Orientation is applied again after a restore, as it is in onCreate.
        applyOrientation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both views save into the same Bundle, the content view first.
        super.onSaveInstanceState(outState);
        if(contentWebView!=null) {
            if(webView!=contentWebView) {
                contentWebView.saveSessionState(outState);
            }
        }
        if(webView!=null) {
            webView.saveSessionState(outState);
        }
    }

    @Override
    public void onPageLoad(WebView webview, String url, int status) {
        // Status 1000 is handled as a failed page load: the page is hidden and the retry overlay
        // takes clicks through MultinavReloadClickListener. Other status values change nothing.
        if(status==1000) {
            progressLayout.setVisibility(View.INVISIBLE);
            webview.setAlpha(0.0f);
            retryLayout.setVisibility(View.VISIBLE);
            retryLayout.setOnClickListener(new MultinavReloadClickListener(this));
        }

    }

    @Override
    public void onSessionRestore(Bundle data) {
        HashMap<String, Object> jsData = new HashMap<>();
        // Each Bundle entry is copied into a map so it can be passed to the pages as one argument.
        for(String key:data.keySet()) {
            jsData.put(key,data.get(key));
        }
        // On phones the single page gets onNotification once, from the line below.
        if(contentWebView!=webView) {
            contentWebView.callJsFunction("onNotification", new HashMap[]{jsData});
        }
        webView.callJsFunction("onNotification", new HashMap[]{jsData});
    }

    @Override
    public void onUrlNavigate(String url) {
        // On tablets an open module is closed before leaving.
        if(settings.isTablet(this)) {
            dismissModule();
        }
        Uri uri = Uri.parse(url);
        Bundle b = new Bundle();
        b.putString("url",uri.toString());
        // Opens the URL in MultinavFullscreenWebViewActivity with request code 1; that activity
        // reads the url extra in its onCreate.
        new MultinavFullscreenWebViewActivity().startSessionActivityForResult(this, 1, b);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // On tablets two web views are built, each under its own name and from the same saved
        // state.
        this.webView = this.createWebView("webview", savedInstanceState);

        if(settings.isTablet(this)) {
            this.contentWebView = this.createWebView("contentwebview", savedInstanceState);
        }

        this.mainLayout = (LinearLayout) this.findViewById(R.id.multinavMainLayout);
        this.browseLayout = (LinearLayout) this.findViewById(R.id.multinavBrowseLayout);

        webViewLayout = (RelativeLayout) this.findViewById(R.id.multinavWebViewLayout);
        RelativeLayout.LayoutParams browseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(browseParams);
        // Index 0 puts the web view beneath any children the layout already has.
        webViewLayout.addView(webView,0);

        retryLayout = (LinearLayout) findViewById(R.id.multinavRetryLayout);

        ImageButton retryButton = (ImageButton) findViewById(R.id.btnMultinavRetry);
        progressLayout = (LinearLayout) this.findViewById(R.id.multinavWebViewProgress);

        if(settings.isTablet(this)) {
            this.contentLayout = (RelativeLayout) this.findViewById(R.id.multinavContentLayout);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentWebView.setLayoutParams(contentParams);

            contentLayout.addView(contentWebView);
            // Raises the content pane above its siblings in the main layout.
            contentLayout.bringToFront();
        } else {
            // On phones a single web view serves both browsing and content
            this.contentWebView = this.webView;
            this.contentLayout = mainLayout;
        }
    }

    @Override
    public void onTitleChanged(String title) {
        progressLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onModuleOpened(RuleNode scope) {
        // The browse page is hidden behind the progress overlay until onModuleEvent shows it or
        // onModuleEventAt reports a network error.
        progressLayout.setVisibility(View.VISIBLE);
        webView.setAlpha(0.0f);
    }

    @Override
    public void onScopeSlide(Rule node, Container page) {
        new StillCompositionActivity().startWithScope(this, node);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onModuleEvent(RuleNode scope) {
        progressLayout.setVisibility(View.INVISIBLE);
        webView.setAlpha(1.0f);
    }

    @Override
    public void onModuleEventAt(RuleNode scope, int status) {
        // Only Request.ERROR_NETWORK is handled as a failed load. The retry overlay retries this
        // same scope.
        if(status==Request.ERROR_NETWORK) {
            webView.setAlpha(0.0f);
            progressLayout.setVisibility(View.INVISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
            // ItemClickListener is given the scope that failed.
            retryLayout.setOnClickListener(new ItemClickListener(this, scope));
        }
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        // Only tablets have a content pane, so phones do nothing.
        if(settings.isTablet(this)==false) {
            return;
        }
        if(isFullscreen) {
            // With width 0, weights 4 and 9 split the row: in 1300px the browse pane gets 400px
            // and the content pane 900px.
            LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4);
            browseLayout.setLayoutParams(bLp);

            LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 9);
            contentLayout.setLayoutParams(cLp);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            // Leaving split mode closes any open module, gives the browse pane the full width and
            // hides the content pane.
            dismissModule();
            LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            browseLayout.setLayoutParams(bLp);

            LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(cLp);
            contentLayout.setVisibility(View.GONE);

        }
    }

    public void changeContentUrl(final String url) {
        // Same data:text/html filter as changeMultinavUrl, but the URL loads into contentWebView,
        // which is the browse view on phones.
        if(url.contains("data:text/html")) {
            return;
        }
        Uri.parse(url);
        contentWebView.loadUrl(url);
        String u = "changeContentURL: " + url;
    }

    public void changeBrowseUrl(final String url) {
        // The base URL is passed as null.
        this.changeMultinavUrl(url, (String)null);
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onModuleResult(RuleNode scope, Container page) {
        new MWCViewerActivity().startWithScope(this, scope);
    }

    @Override
    public void onResult(NativeBridge.BridgeCallback callback) {
        // A new ScanResultHandler replaces any earlier one before the scan starts with the page's
        // callback.
        resultHandler = new ScanResultHandler();
        resultHandler.startScan(this, callback);
    }

    @Override
    public void onLoadError(String url) {

    }

    @Override
    public void onScopeResult(Rule scope, Container page) {
        // On tablets any open module is closed before the activity starts.
        if(settings.isTablet(this)) {
            dismissModule();
        }
        new EPosterCompositionActivity().startWithScope(this, scope);
    }

    @Override
    public void onStore(WebAppConfig config) {
        // The config is written into a Bundle under newconfig on this activity's own launch
        // intent, which is returned as the result with code 327680 before the activity finishes.
        Intent resultIntent = getIntent();
        Bundle b= new Bundle();
        config.writeToBundle(b);
        resultIntent.putExtra("newconfig", b);
        setResult(327680, resultIntent);
        finish();
    }


    public void dismissModule() {
        // A no-op when no module is open.
        if(pendingModule==null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Raises the content web view within its parent so it is on top while the fragment is
        // removed.
        contentWebView.bringToFront();

        if(pendingModule!=null) {
            // The scope is read before the fragment is removed, because the close event below
            // needs its ids.
            RuleNode scope = ((ViewerFragment)pendingModule).scope;
            ((ViewerFragment)pendingModule).onCreated();
            ft.remove((Fragment) pendingModule);
            // commit only schedules the removal; pendingModule is cleared right away so further
            // calls return at the first check.
            ft.commit();
            pendingModule = null;
            HashMap<String,Object>map = new HashMap<>();
            Integer cid,ctype;

            // Unlike notifyModuleClosed, the ids come from the scope's first rule, getRule(0). A
            // group gives 0 for both.
            if(!scope.isGroup()) {
                map.put("cm_id", cid=new Integer(scope.getRule(0).conf));
                ctype=new Integer(scope.getRule(0).ctype);

            } else {
                map.put("cm_id", cid=new Integer(0));
                ctype=new Integer(0);
            }
            map.put("c_id", ctype);

            if(webView!=contentWebView && contentWebView!=null) {


                // Here the content page is told before the browse page, the reverse of
                // notifyModuleClosed.
                contentWebView.callJsFunction("onCloseModule", new HashMap[]{map});
            }
            webView.callJsFunction("onCloseModule", new HashMap[]{map});

        }
    }

    // Sensor landscape on tablets, portrait on phones
    public void applyOrientation() {
        setRequestedOrientation(settings.isTablet(this) ? 6 : 1);
    }

}
