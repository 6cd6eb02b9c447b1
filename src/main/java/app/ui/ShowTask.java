/*
 * Retry task that runs the login status check again, using the LoadCallback's manager, settings
 * and host application context, and reports to the given listener.
 */
package app.ui;

import app.auth.LoginListener;

public class ShowTask implements Runnable {
    public final LoadCallback host;
    public final LoginListener listener;

    public ShowTask(LoadCallback pagerFragmentActivity, LoginListener loginListener) {
        this.host = pagerFragmentActivity;
        this.listener = loginListener;
    }

    @Override
    public void run() {
        this.host.loader.checkLoginStatus(this.host.host.getApplicationContext(), this.host.settings, this.listener);
    }
}
