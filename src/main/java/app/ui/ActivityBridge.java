/*
 * Adapts web-page bridge calls to the hosting WebModuleActivity by overriding the default no-op
 * handlers inherited from WebHost. Most calls forward straight to an owner method, and the actual
 * work and the answer to the page happen there. Calls that return NativeBridge.noResult answer the
 * page later through the BridgeCallback they were given. changeGroup is the one method that
 * decides a case itself: it either clears the group and finishes the activity at once, or fetches
 * the new group's config and lets NewConfigCallback finish the activity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.config2.Rule;
import app.config2.WebAppConfig;
import app.util.support.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every handler that needs the UI or the activity's lifecycle goes through the owner, so an
 * instance must not outlive its activity.
 */
public class ActivityBridge extends WebHost {
    /**
     * The activity that receives every forwarded call; NewConfigCallback also reads its intent and
     * finishes it.
     */
    public final WebModuleActivity owner;

    /**
     * The config is passed to WebHost as its login config, so isLogin and login work here instead
     * of answering "invalid".
     */
    public ActivityBridge(WebModuleActivity webModuleActivity, Context context, WebAppConfig config) {
        super(context, config);
        this.owner = webModuleActivity;

    }

    /**
     * Closing the window from the page is mapped to the owner's reload, not to finishing the
     * activity.
     */
    @Override
    public void closeWindow(NativeBridge.BridgeCallback result) {
        this.owner.onReload();
    }

    /**
     * The purchase runs through the owner, and its outcome is delivered later on the callback, so
     * nothing is returned now.
     */
    @Override
    public NativeBridge.BridgeResult inAppPurchase(NativeBridge.BridgeCallback callback,
                                      String moduleId,
                                      String tabId,
                                      String productId) {
        WebModuleActivity.startPurchase(this.owner, callback, moduleId, tabId, productId);

        return NativeBridge.noResult;
    }

    @Override
    public void openModulePoster(NativeBridge.BridgeCallback callback, Long id,
                                 Long posterTime, Long tracksTime,
                                 Long swapMultipleTracks) {
        // Long values are narrowed with intValue, so ids above the int range wrap; a null argument
        // throws during unboxing. The third Rule argument, 2, is the only thing that sets this
        // call apart from openModuleVideo.
        Rule rule = new Rule(id.intValue(),
                posterTime.intValue(),
                2,
                tracksTime.intValue(),
                swapMultipleTracks.intValue());
        this.owner.processModule(rule);
    }

    /**
     * Same as openModulePoster, except the Rule's third argument is 1.
     */
    @Override
    public void openModuleVideo(NativeBridge.BridgeCallback callback, Long id,
                                Long moduleTime, Long tracksTime,
                                Long swapMultipleTracks) {
        Rule rule = new Rule(id.intValue(),
                moduleTime.intValue(),
                1,
                tracksTime.intValue(),
                swapMultipleTracks.intValue());
        this.owner.processModule(rule);
    }

    /**
     * The slide maps go to the owner unchanged, keyed by the module id.
     */
    @Override
    public void openSlidesVideo(NativeBridge.BridgeCallback callback, Long id,
                                ArrayList<HashMap<String, Object>> slides) {
        this.owner.loadScopeList(id, slides);
    }

    @Override
    public void openURLExtern(NativeBridge.BridgeCallback callback, String urlString) {
        // ACTION_VIEW hands the URL to whatever app on the device handles it; startActivity throws
        // ActivityNotFoundException if none does.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        owner.startActivity(i);
    }

    @Override
    public void openWindowURL(NativeBridge.BridgeCallback callback, String urlString) {
        this.owner.onUrlNavigate(urlString);
    }

    /**
     * The owner completes the login flow and answers through the handler later.
     */
    @Override
    public NativeBridge.BridgeResult requestLogin(NativeBridge.BridgeCallback handler) {
        this.owner.verifyAccess(handler);
        return NativeBridge.noResult;
    }

    /**
     * The scan is handed to the owner, which answers through the handler when it has a result.
     */
    @Override
    public NativeBridge.BridgeResult scanQRCode(NativeBridge.BridgeCallback handler) {
        this.owner.onResult(handler);
        return NativeBridge.noResult;
    }

    @Override
    public void showNavigationBar(NativeBridge.BridgeCallback callback, Boolean show) {
        this.owner.setLoading(show);
    }

    /**
     * Any positive type turns full screen on; zero or a negative value turns it off. For example,
     * 2 gives true and 0 gives false.
     */
    @Override
    public void splitWindow(NativeBridge.BridgeCallback callback, Long sltype) {
        this.owner.setFullscreen(sltype.intValue() > 0);
    }

    /**
     * Replaces WebHost's no-op so the owner performs the download and reports through the
     * callback.
     */
    @Override
    public NativeBridge.BridgeResult downloadFile(NativeBridge.BridgeCallback callback, String url) {
        this.owner.downloadFile(callback, url);
        return NativeBridge.noResult;
    }

    /**
     * The page always receives a boolean result, either at once or from NewConfigCallback after
     * the group page is fetched.
     */
    @Override
    public NativeBridge.BridgeResult changeGroup(NativeBridge.BridgeCallback callback, Long group_id) {
        // With group selection disabled, the request is refused with false and nothing changes.
        if(this.owner.settings.groupSelectEnabled) {
            // Group id 0 means leaving the current group, so no config has to be fetched. The Long
            // is unboxed for this comparison.
            if(group_id == 0) {
                CommonUtils.clearCurrentGroup(this.context);
                callback.result = true;
                callback.run();

                // The page is answered with true before the activity finishes, with result code
                // 262144 and its own intent. NewConfigCallback uses 327680 for a switch to another
                // group.
                this.owner.setResult(262144, this.owner.getIntent());
                this.owner.finish();
            } else {
                // The fetch is asynchronous. NewConfigCallback either finishes the activity with
                // the new config or reports false.
                CommonUtils.fetchGroupPage(this.context, group_id.intValue(), new NewConfigCallback(this, callback));
            }
        } else {
            callback.result = false;
            callback.run();
        }

        return NativeBridge.noResult;
    }

    /**
     * Same as the WebHost version, but it reads the network type through the activity's
     * application context.
     */
    @Override
    public void getReachabilityStatus(NativeBridge.BridgeCallback callback) {
        String ret = CommonUtils.getNetworkType(this.owner.getApplicationContext());
        callback.result = ret;
    }
}
