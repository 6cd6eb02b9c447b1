/*
 * Retries automatic login using the LoginManager, config and activity held by a
 * LoginStatusListener, reporting to the given listener.
 */
package app.ui;

import app.auth.LoginListener;

public class LoginRetryRunnable implements Runnable {
    public final LoginListener callback;
    public final LoginStatusListener holder;

    public LoginRetryRunnable(LoginStatusListener holder, LoginListener callback) {
        this.holder = holder;
        this.callback = callback;
    }

    /**
     * The application context is used rather than the activity itself.
     */
    @Override
    public void run() {
        this.holder.loginApi.autoLogin(this.holder.host.getApplicationContext(), this.holder.config, this.callback);
    }
}
