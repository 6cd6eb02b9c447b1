/*
 * Turns a login outcome into a bridge reply: a true result sends "success", false sends "invalid"
 * and any error sends "network", each by setting the callback's result and running it.
 */
package app.ui;

import app.auth.LoginListener;

public class LoginCallback implements LoginListener {

    public final NativeBridge.BridgeCallback callback;

    public LoginCallback(final WebHost webHost, final NativeBridge.BridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginResult(final boolean result) {
        if (result)
            callback.result = "success";
        else callback.result = "invalid";
        callback.run();

    }

    @Override
    public void onError(final int type) {

        callback.result = "network";
        callback.run();

    }
}
