/*
 * Reports a login outcome back to the page through the bridge callback: "success" or "invalid"
 * from the login result, or "network" for any error, whose type code is not passed on.
 */
package app.ui;

import app.auth.LoginListener;

public class LoginCallbackAlt implements LoginListener {

        public final NativeBridge.BridgeCallback callback;

        public LoginCallbackAlt(final WebHost webHost, final NativeBridge.BridgeCallback callback) {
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
