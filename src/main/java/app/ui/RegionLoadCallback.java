/*
 * Completes a bridge callback when a group configuration fetch ends. On success, the new session
 * is passed to the hosting activity if the fragment is still attached, and the callback runs with
 * true. On error, the callback runs with false. In both cases the result is set before run is
 * called.
 */
package app.ui;

import app.config2.GroupConfigCallback;
import app.config2.WebAppConfig;

public class RegionLoadCallback implements GroupConfigCallback {
    @Override
    public void onSuccess(WebAppConfig session) {
        ForumWindowListener prev= (ForumWindowListener) controller.fragment.getActivity();
        if(prev!=null) prev.setSession(session);
        ((NativeBridge.BridgeCallback)request).result=true;
        request.run();
    }

    @Override
    public void error() {
        ((NativeBridge.BridgeCallback)request).result=false;
        request.run();
    }


    public final ForumWindowController controller;
    public final NativeBridge.BridgeCallback request;
    public RegionLoadCallback(ForumWindowController forumWindowController, NativeBridge.BridgeCallback callback) {
        this.controller=forumWindowController;
        this.request=callback;
    }
}
