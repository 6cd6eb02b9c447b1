package app.ui;

import app.auth.LoginListener;

/**
 * Sends the login outcome to the bridge reply as "success", "invalid" or "network".
 */
public class ResultCallback implements LoginListener {

    public final WebBridge.Reply callback;
    public final WebModuleActivity host;

    @Override
    public void onLoginResult(boolean b) {
        if (b) {
            callback.result = "success";
            callback.run();
            return;
        }
        WebBridge.Reply reply = callback;
        reply.result = "invalid";
        reply.run();
        // Only a rejected login finishes the activity; network errors leave it open.
        host.finishWithResult();
    }

    public ResultCallback(WebModuleActivity chromeClient, WebBridge.Reply reply) {
        host = chromeClient;
        callback = reply;
    }

    @Override
    public void onError(int i) {
        callback.result = "network";
        callback.run();
    }
}
