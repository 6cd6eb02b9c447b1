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
 * Bridge that routes web calls to a WebModuleActivity.
 */
public class ActivityBridge extends WebHost {
    public final WebModuleActivity owner;

    public ActivityBridge(WebModuleActivity webModuleActivity, Context context, WebAppConfig config) {
        super(context, config);
        this.owner = webModuleActivity;

    }

    @Override
    public void closeWindow(ResultCallback result) {
        this.owner.onReload();
    }

    @Override
    public BridgeResult inAppPurchase(ResultCallback callback,
                                      String moduleId,
                                      String tabId,
                                      String productId) {
        WebModuleActivity.startPurchase(this.owner, callback, moduleId, tabId, productId);

        return GroupResultOk;
    }

    @Override
    public void openModulePoster(ResultCallback callback, Long id,
                                 Long posterTime, Long tracksTime,
                                 Long swapMultipleTracks) {
        // Poster and video differ only in the third Rule argument: 2 here, 1 in openModuleVideo. A
        // null Long argument throws on unboxing, and values are truncated to int.
        Rule rule = new Rule(id.intValue(),
                posterTime.intValue(),
                2,
                tracksTime.intValue(),
                swapMultipleTracks.intValue());
        this.owner.openModule(rule);
    }

    @Override
    public void openModuleVideo(ResultCallback callback, Long id,
                                Long moduleTime, Long tracksTime,
                                Long swapMultipleTracks) {
        Rule rule = new Rule(id.intValue(),
                moduleTime.intValue(),
                1,
                tracksTime.intValue(),
                swapMultipleTracks.intValue());
        this.owner.openModule(rule);
    }

    @Override
    public void openSlidesVideo(ResultCallback callback, Long id,
                                ArrayList<HashMap<String, Object>> slides) {
        // The slide list is passed through unchanged.
        this.owner.loadScopeList(id, slides);
    }

    @Override
    public void openURLExtern(ResultCallback callback, String urlString) {
        // Opens the URL in whatever app handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        owner.startActivity(i);
    }

    @Override
    public void openWindowURL(ResultCallback callback, String urlString) {
        this.owner.onUrlNavigate(urlString);
    }

    @Override
    public BridgeResult requestLogin(ResultCallback handler) {
        this.owner.verifyAccess(handler);
        return GroupResultOk;
    }

    @Override
    public BridgeResult scanQRCode(ResultCallback handler) {
        this.owner.onResult(handler);
        return GroupResultOk;
    }

    @Override
    public void showNavigationBar(ResultCallback callback, Boolean show) {
        this.owner.setLoading(show);
    }

    @Override
    public void splitWindow(ResultCallback callback, Long sltype) {
        // Any positive value turns fullscreen on; zero or negative turns it off.
        this.owner.setFullscreen(sltype.intValue() > 0);
    }

    @Override
    public BridgeResult downloadFile(ResultCallback callback, String url) {
        this.owner.downloadFile(callback, url);
        return GroupResultOk;
    }

    /**
     * Group changes are refused, with result false, unless the settings allow them.
     */
    @Override
    public BridgeResult changeGroup(ResultCallback callback, Long group_id) {
        if(this.owner.settings.groupChangeEnabled) {
            // Zero means reset to no group. The result is reported before the activity finishes
            // with code 262144. A null id throws on unboxing.
            if(group_id == 0) {
                CommonUtils.resetGroup(this.context);
                callback.result = true;
                callback.run();

                this.owner.setResult(262144, this.owner.getIntent());
                this.owner.finish();
            } else {
                // Any other id is fetched asynchronously. NewConfigCallback reports the result and
                // closes the activity on success.
                CommonUtils.fetchGroupPage(this.context, group_id.intValue(), new NewConfigCallback(this, callback));
            }
        } else {
            callback.result = false;
            callback.run();
        }

        return GroupResultOk;
    }

    @Override
    public void getReachabilityStatus(ResultCallback callback) {
        // Uses the application context rather than the bridge context.
        int ret = CommonUtils.getNetworkType(this.owner.getApplicationContext());
        callback.result = ret;
    }
}
