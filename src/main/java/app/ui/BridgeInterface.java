/*
 * Declares the calls a page can make through NativeBridge. When this interface is the class given
 * to NativeBridge.dispatchNativeCall, each method is found by exact parameter classes:
 * BridgeCallback first, then the decoded JSON values, where whole numbers arrive as Long, true or
 * false as Boolean, arrays as ArrayList and objects as HashMap. The return type decides the reply:
 * void replies null at once, BridgeResult leaves the reply to the implementation, and any other
 * type is sent back right away.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

// define callable In Bridge
public interface BridgeInterface {
    String echo(NativeBridge.BridgeCallback callback, String text);

    void getReachabilityStatus(NativeBridge.BridgeCallback callback);

    void vibrate(NativeBridge.BridgeCallback callback,  ArrayList<Long> args);

    /**
     * Returning BridgeResult means the implementation must set callback.result and call
     * callback.run() itself, possibly later.
     */
    NativeBridge.BridgeResult downloadFile(NativeBridge.BridgeCallback callback, String url);

    void showNavigationBar(NativeBridge.BridgeCallback callback, Boolean visible);

    void closeWindow(NativeBridge.BridgeCallback callback);

    NativeBridge.BridgeResult isLogin(NativeBridge.BridgeCallback callback);

    NativeBridge.BridgeResult requestLogin(NativeBridge.BridgeCallback callback);

    NativeBridge.BridgeResult getActiveGroups(NativeBridge.BridgeCallback callback);

    NativeBridge.BridgeResult login(NativeBridge.BridgeCallback callback, String email, String password);

    NativeBridge.BridgeResult changeGroup(NativeBridge.BridgeCallback callback, Long gid);

    NativeBridge.BridgeResult getLoggedGroups(NativeBridge.BridgeCallback callback);

    void alert(NativeBridge.BridgeCallback callback, String msg);

    NativeBridge.BridgeResult asyncTimeout(NativeBridge.BridgeCallback callback, Long delay);

    void openModuleVideo(NativeBridge.BridgeCallback callback, Long gid, Long vid, Long spos, Long slen);

    void openWindowURL(NativeBridge.BridgeCallback callback, String url);

    void openURLExtern(NativeBridge.BridgeCallback callback, String url);

    void openModulePoster(NativeBridge.BridgeCallback callback, Long gid, Long id, Long ppos, Long plen);

    void openSlidesVideo(NativeBridge.BridgeCallback callback, Long duration, ArrayList<HashMap<String, Object>> slidesData);

    NativeBridge.BridgeResult inAppPurchase(NativeBridge.BridgeCallback callback, String appstoreID, String playstoreID, String owneroffersID);

    NativeBridge.BridgeResult scanQRCode(NativeBridge.BridgeCallback callback);

    void splitWindow(NativeBridge.BridgeCallback callback, Long groupId);
}
