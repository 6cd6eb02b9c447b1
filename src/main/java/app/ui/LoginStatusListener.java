/*
 * Reacts to the login result in BaseConfigActivity. Success restarts the app, and failure shows
 * the web fragment. An error shows a network error screen whose retry runs autoLogin again and
 * reports back to this same listener, so retries can repeat until one succeeds or fails cleanly.
 */
package app.ui;

import app.auth.LoginListener;
import app.auth.LoginManager;
import app.config2.WebAppConfig;

public class LoginStatusListener implements LoginListener {
    public final BaseConfigActivity host;
    public final LoginManager loginApi;
    public final WebAppConfig config;

    public LoginStatusListener(BaseConfigActivity host, LoginManager loginApi, WebAppConfig config) {
        this.host = host;
        this.loginApi = loginApi;
        this.config = config;
    }

    @Override
    public void onLoginResult(boolean loggedIn) {
        if (loggedIn) {
            this.host.restartApp();
        } else {
            this.host.showWebFragment();
        }
    }

    @Override
    public void onError(int error) {
        // This listener passes itself as the retry's callback, so a retried login ends up in
        // onLoginResult or onError here again.
        this.host.showNetworkError(error, new LoginRetryRunnable(this, this));
    }
}
