/*
 * Reacts to a login check. Success restarts the app. Failure tries auto-login with the wrapped
 * listener and shows the web fragment if that cannot start. A network error shows an error screen
 * whose retry runs the check again through ShowTask.
 */
package app.ui;

import app.auth.LoginListener;
import app.auth.LoginManager;
import app.config2.WebAppConfig;

public class LoadCallback implements LoginListener {

    public final LoginManager loader;
    public final BaseConfigActivity host;
    public final LoginListener listener;
    public final WebAppConfig settings;

    public LoadCallback(BaseConfigActivity baseConfigActivity, LoginListener loginListener, LoginManager LoginManager, WebAppConfig WebAppConfig) {
        this.host = baseConfigActivity;
        this.listener = loginListener;
        this.loader = LoginManager;
        this.settings = WebAppConfig;
    }

    @Override
    public void onLoginResult(boolean success) {
        if(success) {
            host.restartApp();
        } else {
            //try to autologin, else show the web fragment
            if( !LoginManager.getInstance().autoLogin(host.getApplicationContext(), host.config, listener)) {
                host.showWebFragment();
            }
        }
    }

    @Override
    public void onError(int code) {
        // Passing itself as both host and listener sends the retried check's result back to this
        // callback.
        host.showNetworkError(code, new ShowTask(this, this));
    }
}
