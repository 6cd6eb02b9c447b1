/*
 * Base implementation of the page-to-native bridge, which hosts such as ActivityBridge subclass.
 * Handlers either return a value directly, as echo does, or return NativeBridge.noResult and
 * deliver later by setting the callback's result and calling run. Handlers that need a specific
 * host are no-ops here. Group queries read the saved groups through CommonUtils, login calls go to
 * the LoginManager singleton when a login config exists, and vibrate goes through the system
 * services.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import app.auth.LoginManager;
import app.config2.GroupConfig;
import app.config2.WebAppConfig;
import app.util.support.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses override only the calls their host supports; everything else keeps these defaults.
 */
public abstract class WebHost implements BridgeInterface {
    public Context context;
    /**
     * Null when built with the one-argument constructor; isLogin and login then answer "invalid".
     */
    public WebAppConfig loginConfig;

    /**
     * No login config is given, so login features report "invalid".
     */
    public WebHost(Context context) {
        this.context = context;
        this.loginConfig = null;
    }

    /**
     * The login config enables isLogin and login through LoginManager.
     */
    public WebHost(Context context, WebAppConfig loginConfig) {
        this.context = context;
        this.loginConfig = loginConfig;
    }

    /**
     * Shows the message as a short toast; the callback is never run.
     */
    @Override
    public void alert(NativeBridge.BridgeCallback result, String aMsg) {
        Toast.makeText(this.context, aMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The callback itself is the Runnable posted after the delay. A Handler created with no
     * arguments binds to the calling thread's Looper, so this must be called on a thread that has
     * one.
     */
    @Override
    public NativeBridge.BridgeResult asyncTimeout(final NativeBridge.BridgeCallback handler, Long aTimeoutMs) {
        (new Handler()).postDelayed(handler, aTimeoutMs);
        return NativeBridge.noResult;
    }

    @Override
    public void closeWindow(NativeBridge.BridgeCallback result) {
    }

    @Override
    public NativeBridge.BridgeResult downloadFile(NativeBridge.BridgeCallback callback, String filename) {
        return NativeBridge.noResult;
    }

    /**
     * Returns the message synchronously instead of answering through the callback.
     */
    @Override
    public String echo(NativeBridge.BridgeCallback result, String msg) {
        return msg;
    }

    @Override
    public void openModulePoster(NativeBridge.BridgeCallback result, Long id,
                                 Long posterTime, Long tracksTime,
                                 Long swapMultipleTracks) {
    }

    @Override
    public void openModuleVideo(NativeBridge.BridgeCallback result, Long id,
                                Long moduleTime, Long tracksTime,
                                Long swapMultipleTracks) {
    }

    @Override
    public void openSlidesVideo(NativeBridge.BridgeCallback result, Long id,
                                ArrayList<HashMap<String, Object>> slides) {
    }

    @Override
    public void openURLExtern(NativeBridge.BridgeCallback result, String url) {
    }

    @Override
    public void openWindowURL(NativeBridge.BridgeCallback callback, String urlString) {
    }

    @Override
    public NativeBridge.BridgeResult requestLogin(NativeBridge.BridgeCallback handler) {
        return NativeBridge.noResult;
    }

    @Override
    public NativeBridge.BridgeResult scanQRCode(NativeBridge.BridgeCallback handler) {
        return NativeBridge.noResult;
    }

    @Override
    public void showNavigationBar(NativeBridge.BridgeCallback result, Boolean show) {
    }

    @Override
    public void splitWindow(NativeBridge.BridgeCallback result, Long slideType) {
    }

    /**
     * Answers with a one-element list holding the distinct positive group ids, in saved order.
     */
    @Override
    public NativeBridge.BridgeResult getActiveGroups(NativeBridge.BridgeCallback callback) {
        // The id list is wrapped in an outer list, so the callback receives a single argument that
        // is a list.
        ArrayList<ArrayList<Integer>> funcRes = new ArrayList<ArrayList<Integer>>(1);
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        ArrayList<Map<String, String>> groups = CommonUtils.loadGroups(context);
        if (groups != null) {
            for (Map<String, String> map : groups) {
                GroupConfig group = new GroupConfig();
                group.readFromMap(map);
                int groupId = group.groupId;
                // Ids of 0 or less and repeats are skipped. For example, saved ids 5, 5, 0 and 7
                // give [[5, 7]].
                if (groupId > 0 && !groupIds.contains(groupId)) {
                    groupIds.add(Integer.valueOf(group.groupId));
                }
            }
        }
        // With no saved groups, the answer is [[]].
        funcRes.add(groupIds);
        callback.result = funcRes;
        callback.run();

        return NativeBridge.noResult;
    }

    /**
     * Like getActiveGroups, but only groups whose saved "config.isauth" value is a positive
     * integer count.
     */
    @Override
    public NativeBridge.BridgeResult getLoggedGroups(NativeBridge.BridgeCallback callback) {
        ArrayList<ArrayList<Integer>> funcRes = new ArrayList<ArrayList<Integer>>(1);
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        ArrayList<Map<String, String>> groups = CommonUtils.loadGroups(context);
        if (groups != null) {
            for (Map<String, String> map : groups) {
                GroupConfig group = new GroupConfig();
                group.readFromMap(map);
                // Groups without the "config.isauth" key are skipped rather than treated as logged
                // out.
                if (group.groupId > 0 && map.containsKey("config.isauth")) {
                    // The saved value must be numeric text, because Integer.valueOf throws
                    // NumberFormatException otherwise. For example, "1" counts as logged in and
                    // "0" does not.
                    boolean isAuth = Integer.valueOf(map.get("config.isauth")).intValue() > 0;
                    if (!groupIds.contains(group.groupId) && isAuth) {
                        groupIds.add(Integer.valueOf(group.groupId));
                    }
                }
            }
        }
        funcRes.add(groupIds);
        callback.result = funcRes;
        callback.run();

        return NativeBridge.noResult;
    }

    /**
     * Stores the network type from CommonUtils in the callback's result.
     */
    @Override
    public void getReachabilityStatus(NativeBridge.BridgeCallback callback) {
        String ret = CommonUtils.getNetworkType(this.context);
        callback.result = ret;
    }

    /**
     * With no billing host, every purchase is answered at once as cancelled, in the same
     * two-string shape ErrorCallback uses.
     */
    @Override
    public NativeBridge.BridgeResult inAppPurchase(NativeBridge.BridgeCallback callback,
                                      String moduleId,
                                      String tabId,
                                      String productId)
    {
        String[] ret = {"cancel", "Cancel"};

        callback.result = ret;
        callback.run();

        return NativeBridge.noResult;
    }

    /**
     * The answer is "invalid" when no login config is set; otherwise LoginManager checks the
     * status asynchronously through LoginCallbackAlt.
     */
    @Override
    public NativeBridge.BridgeResult isLogin(NativeBridge.BridgeCallback handler) {
        if (this.loginConfig == null) {
            handler.result = "invalid";
            handler.run();
        } else {
            LoginManager.getInstance().checkLoginStatus(context,
                    this.loginConfig,
                    new LoginCallbackAlt(this, handler));
        }

        return NativeBridge.noResult;
    }

    /**
     * The answer is "invalid" when no login config is set; otherwise the password and fingerprint
     * go to LoginManager, with LoginCallback as the listener.
     */
    @Override
    public NativeBridge.BridgeResult login(NativeBridge.BridgeCallback handler, String password, String fingerprint) {
        if (this.loginConfig == null) {
            handler.result = "invalid";
            handler.run();
        }
        else {
            LoginManager.getInstance().login(context,
                    this.loginConfig,
                    password,
                    fingerprint,
                    new LoginCallback(this, handler));
        }

        return NativeBridge.noResult;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void vibrate(NativeBridge.BridgeCallback handler, ArrayList<Long> times) {
        // Vibration is skipped only in silent ringer mode, so vibrate mode still vibrates.
        AudioManager audioManager;
        audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);

        // ringerMode: not silent
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vibrator;

            vibrator = (Vibrator) this.context
                    .getSystemService(Context.VIBRATOR_SERVICE);

            // Devices without a vibrator skip the pattern.
            if (vibrator.hasVibrator()) {
                int i;
                long[] pattern;

                // The list becomes an Android vibration pattern: a start delay, then alternating
                // on and off durations in milliseconds. For example, [0, 200, 100, 200] vibrates
                // 200 ms, pauses 100 ms and vibrates 200 ms again.
                pattern = new long[times.size()];
                for (i = 0; i < times.size(); i++) {
                    // A null entry leaves 0 in its slot, so that delay or pulse lasts zero
                    // milliseconds.
                    if (times.get(i) == null) {
                        continue;
                    }

                    pattern[i] = times.get(i);
                }

                // A repeat index of -1 plays the pattern once.
                vibrator.vibrate(pattern, -1);
            } // hasVibrator
        } // ringerMode

    }

}
