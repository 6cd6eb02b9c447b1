package app.ui;

import app.auth.LoginListener;

/**
 * Maps a login outcome to a string on the bridge callback: "success", "invalid" or "network".
 */
public class ResultCallback implements LoginListener {

    public final NativeBridge.BridgeCallback callback;
    public final WebModuleActivity host;

    @Override
    public void onLoginResult(boolean b) {
        if (b) {
            callback.result = "success";
            callback.run();
            return;
        }
        // A failed login also finishes the activity after replying, while a network error only
        // replies.
        NativeBridge.BridgeCallback reply = callback;
        reply.result = "invalid";
        reply.run();
        host.finishWithResult();
    }

    public ResultCallback(WebModuleActivity chromeClient, NativeBridge.BridgeCallback reply) {
        host = chromeClient;
        callback = reply;
    }

    @Override
    public void onError(int i) {
        callback.result = "network";
        callback.run();
    }
}
