/*
 * Abstract host activity that shows a splash, decides which group to load, and swaps the splash, a
 * retry view and fragments in one container layout. onCreate builds the splash, restores a saved
 * WebAppConfig, then takes a group id from getStartCode or the saved current group and passes it
 * to fetchData with a ConfigCallback. A config given to onStore or setSession goes through
 * loadConfig, which runs LoginManager's login check with a LoadCallback. startLoading saves the
 * group and loads the header image, after which an ActivityLauncher runs.
 */
package app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivel.isnacademy.R;
import com.dallania.ui.MWCWebSubLogin;

import java.util.Map;

import app.auth.LoginManager;
import app.config.PushManager;
import app.config2.AppConfig;
import app.config2.GroupConfig;
import app.config2.ScanResultHandler;
import app.config2.WebAppConfig;
import app.download.CookieHelper;
import app.plist.parse.CacheManager;
import app.util.support.CommonUtils;

public abstract class BaseConfigActivity extends FragmentActivity implements ProductListener, ForumWindowListener {
    /**
     * Current group's configuration; null when no group is chosen. It is written to the saved
     * state so onCreate can restore it.
     */
    public WebAppConfig config;
    public LinearLayout contentLayout;
    public Class resultClass;
    public AppConfig settings;
    /**
     * Scan handler waiting for its activity result; cleared once it reports the result as handled.
     */
    public ScanResultHandler pendingRequest;
    /**
     * Built once in onCreate and shown again through showView whenever a new config is being
     * loaded.
     */
    public RelativeLayout splashLayout;

    /**
     * Called from onCreate after settings are loaded and before any view is built.
     */
    public abstract void onInitState(Bundle v);

    /**
     * A positive value is fetched as the group id; zero or less falls back to the restored config
     * or the saved current group.
     */
    public abstract int getStartCode();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = AppConfig.getInstance(this);
        this.onInitState(savedInstanceState);
        this.contentLayout = new LinearLayout(this);
        this.contentLayout.setId(R.id.groupActivityContainer);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setContentView(this.contentLayout);
        this.splashLayout = new RelativeLayout(this);
        this.splashLayout.setBackgroundColor(this.settings.splashBackgroundColor);
        this.splashLayout.setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(this);
        ImageView image = new ImageView(this);
        String packageName = this.getApplicationContext().getPackageName();
        int resId = this.getResources().getIdentifier("icon_splash", "drawable", packageName);
        image.setImageResource(resId);
        image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER);
        this.splashLayout.addView(image);
        LinearLayout splashTextContainer = new LinearLayout(this);
        splashTextContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashTextContainer.setOrientation(LinearLayout.VERTICAL);
        splashTextContainer.setLayoutParams(containerParams);
        this.splashLayout.addView(splashTextContainer);
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        splashTextContainer.addView(bar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(this);
        textView.setText(R.string.loadingtext);
        params.bottomMargin = 100;
        textView.setTextColor(this.settings.splashTextColor);
        textView.setLayoutParams(params);
        splashTextContainer.addView(textView);
        // The splash is only added when no fragment already sits in the container, as when the
        // FragmentManager restores one after recreation.
        if (this.getSupportFragmentManager().findFragmentById(R.id.groupActivityContainer) == null) {
            this.contentLayout.addView(this.splashLayout);
        }

        if (savedInstanceState != null) {
            WebAppConfig prevConfig = new WebAppConfig(savedInstanceState);
            // A saved config is reused only when its group id is positive.
            if (prevConfig.groupConfig.groupId > 0) {
                this.config = prevConfig;
            }
        }

        int groupId = 0;
        // Example: a start code of 42 fetches group 42 even if a config was restored. With 0, a
        // restored config with a non-zero group ends onCreate without a fetch; with no saved
        // group, the home screen appears only when group selection is enabled, otherwise the
        // splash stays.
        if (this.getStartCode() <= 0) {
            if (this.config != null && this.config.groupConfig.groupId != 0) {
                return;
            }

            GroupConfig group = CommonUtils.findCurrentGroup(this);
            if (group == null || group.groupId <= 0) {
                if (this.settings.groupSelectEnabled) {
                    this.showHomeScreen();
                }

                return;
            }

            groupId = group.groupId;
        } else {
            groupId = this.getStartCode();
        }

        this.fetchData(groupId);
    }

    public static RelativeLayout getSplashLayout(BaseConfigActivity act) {
        return act.splashLayout;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.resultClass = null;
        // The pending scan handler sees every result first and is kept until it reports one as
        // handled.
        if (this.pendingRequest != null && this.pendingRequest.onActivityResult(requestCode, data)) {
            this.pendingRequest = null;
        }

        if (CommonUtils.hasFlag(resultCode, 65536)) {
            Bundle b = data.getExtras();
            // Request code 1 is the one openUrl starts with, so closing that window passes its url
            // on to the forum page.
            if (requestCode == 1) {
                String url = (String) b.get("url");
                this.notifyWindowClosed(url);
            }
        }

        // The three flag checks below are independent, so one result can trigger more than one of
        // them in turn.
        if (requestCode == 8) {
            if (CommonUtils.hasFlag(resultCode, 196608)) {
                // With group selection enabled the group is dropped and the home screen shown;
                // otherwise the web fragment is shown again with the current config.
                if (this.settings.groupSelectEnabled) {
                    CommonUtils.clearCurrentGroup(this);
                    this.config = null;
                    this.showHomeScreen();
                } else {
                    this.showWebFragment();
                }
            }

            if (CommonUtils.hasFlag(resultCode, 262144)) {
                CommonUtils.clearCurrentGroup(this);
                this.config = null;
                this.showHomeScreen();
            }

            if (CommonUtils.hasFlag(resultCode, 327680)) {
                CommonUtils.clearCurrentGroup(this);
                Bundle b = data.getExtras();
                // The replacement config comes in the result extras under "newconfig" and is
                // installed through onStore.
                Bundle cfg = b.getBundle("newconfig");
                this.onStore(new WebAppConfig(cfg));
            }
        }

    }

    /**
     * Calls the page's onCloseWindow with the url as its only argument, and only when a
     * ForumFragment fills the container; AppWebView queues the call if that page is still loading.
     */
    public void notifyWindowClosed(String url) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.groupActivityContainer);
        if (fragment != null && fragment instanceof ForumFragment) {
            ForumFragment forumFragment = (ForumFragment) fragment;
            String[] args = {url};
            forumFragment.webView.callJsFunction("onCloseWindow", args);
        }
    }

    public void showWebFragment() {
        SessionFragment frag = SessionFragment.newInstance(ForumFragment.class, this.config, null);
        this.showFragment((ForumFragment) frag);
    }

    /**
     * The first child is taken before the transaction and removed after it, which removes the
     * splash or retry view placed by showView. commitAllowingStateLoss lets this run even after
     * state has been saved.
     */
    public void showFragment(Fragment fragment) {
        View view = this.contentLayout.getChildAt(0);
        FragmentTransaction mt = this.getSupportFragmentManager().beginTransaction();
        mt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mt.replace(R.id.groupActivityContainer, fragment, "groupselect");
        mt.commitAllowingStateLoss();
        this.contentLayout.removeView(view);
    }

    public void showNetworkError(int context, final Runnable retryAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_network_msg).setCancelable(false).setPositiveButton(17039370, new DismissClickListener(this));
        // The dialog is skipped when the activity is finishing, but the retry view is shown either
        // way.
        if (!this.isFinishing()) {
            builder.create().show();
        }

        View view = this.getLayoutInflater().inflate(R.layout.networkretry, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.showView(view);
        Button retry = (Button) this.findViewById(R.id.retryButton);
        retry.setOnClickListener(new RunnableClickListener(this, retryAction));
    }

    public void onResult(NativeBridge.BridgeCallback callback) {
        // The scan result returns through onActivityResult, where this handler gets the first
        // look.
        this.pendingRequest = new ScanResultHandler();
        this.pendingRequest.startScan(this, callback);
    }

    public void onStore(WebAppConfig wc) {
        // The splash goes up first, then the push token is cleared and the new config loaded.
        this.showView(this.splashLayout);
        PushManager.clearToken(this.getApplicationContext());
        this.config = wc;
        this.loadConfig(this.config);
    }

    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Bundle bundle = new Bundle();
        bundle.putString("url", uri.toString());
        // Started with request code 1, whose closing result onActivityResult routes to
        // notifyWindowClosed.
        new MWCWebSubLogin().startSessionActivity(this, this.config, 1, bundle, null);
    }

    public void setSession(WebAppConfig wc) {
        this.showView(this.splashLayout);
        CommonUtils.clearCurrentGroup(this);
        this.onStore(wc);
    }

    public void fetchData(int startCode) {
        final Context context = this.getApplicationContext();
        CommonUtils.fetchGroupPage(context, startCode, new ConfigCallback(this, startCode));
    }

    public void loadConfig(WebAppConfig config) {
        // The cache is cleared on every call; the login check runs only for a config with a
        // positive group id, so a null config does nothing more.
        CacheManager.getInstance().clearAll();
        if (config != null && config.groupConfig.groupId > 0) {
            CookieHelper.getInstance(this);
            LoginManager logManager = LoginManager.getInstance();
            LoadCallback loadActions = new LoadCallback(this, new LoginStatusListener(this, logManager, config), logManager, config);
            logManager.checkLoginStatus(this, config, loadActions);
        }

    }

    public void loadHeaderImage() {
        Runnable callback = new ActivityLauncher(this);
        // The stored header file is deleted first, so a config without a header image leaves none
        // behind.
        this.deleteFile("app-header");
        String path = null;
        Map<String, Map<String, String>> mappings = this.config.images;
        if (mappings != null) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            int density = metrics.densityDpi;
            Map<String, String> headerImages = mappings.get("app-header");
            if (headerImages != null) {
                // Take the variant for the screen density, falling back to the next smaller one
                String imageUrl = headerImages.get("1x");
                if (density >= 160) {
                    String largerUrl = headerImages.get("2x");
                    if (largerUrl != null) {
                        imageUrl = largerUrl;
                    }

                    if (density >= 240) {
                        path = headerImages.get("3x");
                        if (path == null) {
                            path = imageUrl;
                        }
                    } else {
                        path = imageUrl;
                    }
                } else {
                    path = imageUrl;
                }
            }
        }

        // Without a header URL the launcher runs at once; otherwise the image request, capped at
        // 1000 by 1000 pixels, gives the same launcher to both the header saver and the done
        // callback.
        if (path == null) {
            callback.run();
        } else {
            String userAgent = AppConfig.getInstance(this).getUserAgent(this);
            Context context = this.getApplicationContext();
            CommonUtils.getRequestQueue(context).add(new AuthImageRequest(this, path, new HeaderSaver(this, callback), 1000, 1000, ImageView.ScaleType.FIT_START, Bitmap.Config.ARGB_8888, new DoneCallback(this, callback), userAgent));
        }

    }

    public void startLoading() {
        // The group is saved before the header step; the launcher runs after that step whether or
        // not an image is fetched.
        CommonUtils.saveGroup(this, this.config.groupConfig);
        this.loadHeaderImage();
    }

    /**
     * Both dismiss and restartApp re-enable push and rerun startLoading with the current config.
     */
    public void dismiss() {
        this.restartApp();
    }

    public void restartApp() {
        PushManager.setEnabled(this, true);
        this.startLoading();
    }

    public void showContent() {
        CommonUtils.clearCurrentGroup(this);
        this.config = null;
        this.showHomeScreen();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onRestart() {
        super.onRestart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call; onCreate reads it back through the WebAppConfig
        // bundle constructor.
        if (this.config != null) {
            this.config.writeToBundle(outState);
        }

        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void showHomeScreen() {
        CacheManager.getInstance().clearAll();
        this.showFragment(new WebViewFragment());
    }

    public void showView(View view) {
        // Does nothing when the view already has a parent, e.g. the splash while it is on screen.
        // After adding the view, it removes what held the container before: the fragment through a
        // transaction, or else the previous first child.
        if (view.getParent() == null) {
            View prev = this.contentLayout.getChildAt(0);
            this.contentLayout.addView(view);
            FragmentManager fm = this.getSupportFragmentManager();
            Fragment prevFrag = fm.findFragmentById(R.id.groupActivityContainer);
            if (prevFrag != null) {
                FragmentTransaction t = fm.beginTransaction();
                t.remove(prevFrag);
                t.commitAllowingStateLoss();
            } else {
                this.contentLayout.removeView(prev);
            }
        }

    }

}
