/*
 * Moves the login web view back one page when it has history; otherwise the click does nothing.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MWCWebSubLogin;

public class LoginBackListener implements View.OnClickListener {
    public final MWCWebSubLogin login;

    public LoginBackListener(MWCWebSubLogin login) {
        this.login=login;
    }

    @Override
    public void onClick(View view) {
        if(login.webView.canGoBack()) login.webView.goBack();
    }
}
