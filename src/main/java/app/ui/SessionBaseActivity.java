/*
 * Base activity that carries a WebAppConfig session. onCreate rebuilds the session from saved
 * state when that gives a non-zero group id, and from the launch intent's extras otherwise.
 * onSaveInstanceState writes the session back into the bundle. startSessionActivity starts a new
 * activity of this object's runtime class, with the session and optional settings as intent
 * extras, and waits for its result.
 */
package app.ui;

import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.config2.AppConfig;
import app.config2.WebAppConfig;
import app.download.CookieHelper;

public abstract class  SessionBaseActivity extends AppCompatActivity {

    public AppConfig settings;
    public WebAppConfig groupSession;

    public void startSessionActivity(Activity source, WebAppConfig session, int requestCode, Bundle config, Uri input) {
        // getClass() is the runtime class of this object, not of source, so the started activity
        // has the same type as the one the method is called on.
        Intent intent = new Intent(source, getClass());
        Bundle sessionInfo = new Bundle();

        // config is merged after the session is written, so for any key present in both, config's
        // value wins.
        session.writeToBundle(sessionInfo);
        if (config != null) {
            sessionInfo.putAll(config);
        }
        if (input != null) {
            intent.setData(input);
        }
        intent.putExtras(sessionInfo);
        source.startActivityForResult(intent, requestCode);
    }

    public void startSessionActivityForResult(SessionBaseActivity source, int requestCode, Bundle config) {
        startSessionActivity(source, source.groupSession, requestCode, config, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle config = intent.getExtras();
        settings      = AppConfig.getInstance(this);

        if (savedInstanceState != null) {
            groupSession = new WebAppConfig(savedInstanceState);
        }
        // Falls back to the launch extras when no usable session was restored
        if (groupSession == null || groupSession.groupConfig == null || groupSession.groupConfig.groupId == 0) {
            groupSession = new WebAppConfig(config);
        }
        CookieHelper.getInstance(this);
        // The session is set before super.onCreate, so code the framework runs during its onCreate
        // can already read groupSession.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on onCreate having set groupSession; it writes only into outState.
        groupSession.writeToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
