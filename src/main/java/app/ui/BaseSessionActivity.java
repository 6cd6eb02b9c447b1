/*
 * Base activity that adds a shared options menu, relays result codes up the activity stack and
 * ties a notification client to the start/stop lifecycle, on top of SessionBaseActivity. onCreate
 * sets result 65536 as the default reply, and only the logout item and onActivityResult replace it
 * before finishing. onStart lazily creates a SessionLifecycleCallback when
 * MWCFirebaseMessagingService.isServiceDeclared allows it. onStart connects that client and onStop
 * or onDestroy disconnect and drop it, but each of these steps runs only while isSessionRequired
 * returns true, which the default here never does.
 */
package app.ui;

import android.support.v7.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.auth.IdSet;
import app.auth.LoginManager;
import app.config2.AppConfig;
import app.config2.NotificationClient;
import app.download.CookieHelper;
import app.util.support.CommonUtils;

import com.norvivel.isnacademy.R;
import com.dallania.firebase.MWCFirebaseMessagingService;

public abstract class BaseSessionActivity extends SessionBaseActivity {

  /**
   * Created in onStart only while null; onStop and onDestroy set it back to null after
   * disconnecting, so a later onStart builds a new instance.
   */
  public NotificationClient sessionCallback = null;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId   = item.getItemId();
    IdSet ids    = IdSet.current;

    // Home finishes with whatever result is already set, which is 65536 from onCreate unless
    // something changed it.
    if (itemId == android.R.id.home) {
      finish();
      return true;

    } else if (itemId == R.id.contact) {
      // Stays empty when the package lookup fails, so the mail body then shows an empty App
      // Version line.
      String version = "";
      try {
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        version = pInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }

      Intent intent = new Intent(Intent.ACTION_SEND);
      // The recipient address is taken from AppConfig.appCode, and the subject is the app id
      // followed by " Android".
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.getInstance(getApplicationContext()).appCode});
      intent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance(getApplicationContext()).getAppId() + " Android");
      intent.setType("plain/text");
      // The body starts with a signature separator, then lists device model, SDK level, release
      // and app version, one per line.
      intent.putExtra(Intent.EXTRA_TEXT,
              "\n--\n" +
                      "Model:" + Build.MODEL + "\n" +
                      "SDK:" + Build.VERSION.SDK_INT + "\n" +
                      "Release:" + Build.VERSION.RELEASE + "\n" +
                      "App Version:" + version + "\n" +
                      "Android");

      // startActivity throws when no installed app handles ACTION_SEND; the toast reports that,
      // and the item still counts as handled.
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException ex) {
        Toast.makeText(BaseSessionActivity.this, "There is no application to send an email", Toast.LENGTH_SHORT).show();
      }
      return true;

    } else if (itemId == R.id.login) {
      LoginManager manager = LoginManager.getInstance();

      // Logout runs before the session is cleared; result 196608 then replaces the default from
      // onCreate before the activity finishes.
      manager.logout(this, groupSession);
      manager.clearSession(this, groupSession);

      setResult(196608, getIntent());
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Hook for subclasses that SessionLifecycleCallback.onBundleReceived forwards bundles to; the
   * default ignores them.
   */
  public void onSessionRestore(Bundle state) {
  }

  /**
   * Gates every connect and disconnect of sessionCallback and is the value
   * SessionLifecycleCallback.isServiceReady reports; subclasses return true to take part.
   */
  public boolean isSessionRequired() {
    return false;
  }

  // Passes the listed result flags on to the caller
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result data handed back is this activity's own launch intent, not the data that came
		// from the finished child.
		Intent resultIntent = getIntent();

		if (CommonUtils.hasFlag(resultCode, 196608) ||
			CommonUtils.hasFlag(resultCode, 262144) ||
			CommonUtils.hasFlag(resultCode, 131072)) {
		setResult(resultCode, resultIntent);

			// A non-root activity always finishes so the relayed code reaches its own caller; a
			// root activity finishes only when the request code also carries 131072.
			if (!isTaskRoot() || CommonUtils.hasFlag(requestCode, 131072)) {
				finish();
			}
		}
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
	// At the task root, back only hides the up arrow and does not call super, so the root activity
	// is not closed by back.
	if (isTaskRoot()) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
	} else {
		// Anywhere else, back restates the default result 65536 before the normal handling
		// finishes the activity.
		setResult(65536, getIntent());
		super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CookieHelper.getInstance(this);
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
      actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_background));
    }
    // Default result for every exit path that sets nothing else, such as the home item or a plain
    // finish.
    setResult(65536, getIntent());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    // Same guard as in onStop; once onStop has disconnected the client the field is null, so it is
    // not disconnected a second time here.
    if (sessionCallback != null && isSessionRequired()) {
      sessionCallback.disconnect(this);
      sessionCallback = null;
    }
    super.onDestroy();
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    CookieHelper.getInstance(this);
    // A client can be created even while isSessionRequired is false; it is then kept but never
    // connected.
    if (sessionCallback == null && MWCFirebaseMessagingService.isServiceDeclared(this)) {
      sessionCallback = new SessionLifecycleCallback(this);
    }
    if (sessionCallback != null && isSessionRequired()) {
      sessionCallback.connect(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (sessionCallback != null && isSessionRequired()) {
      sessionCallback.disconnect(this);
      sessionCallback = null;
    }
  }
}
