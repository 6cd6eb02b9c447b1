package app.ui;

import android.view.View;

import com.dallania.ui.MWCWebSubLogin;

/**
 * Submit button listener that closes the window through login.onReload().
 */
public class LoginSubmitListener implements View.OnClickListener {
    public final MWCWebSubLogin login;

    public LoginSubmitListener(MWCWebSubLogin login) {
        this.login=login;
    }

    @Override
    public void onClick(View view) {
        login.onReload();
    }
}
