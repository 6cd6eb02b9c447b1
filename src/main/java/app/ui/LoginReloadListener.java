/*
 * Retries the login page: it hides the retry view, clears the page currently shown, and then
 * reloads.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MWCWebSubLogin;

public class LoginReloadListener implements View.OnClickListener {
    public final MWCWebSubLogin login;

    public LoginReloadListener(MWCWebSubLogin login) {
        this.login=login;
    }

    @Override
    public void onClick(View view) {
        login.showRetryView(false); login.webView.clearPage(); login.webView.reload();
    }
}
