/*
 * Hosts a ForumFragment in a full-screen container and reports the outcome to its caller through
 * result codes before finishing. The fragment side reaches this activity through
 * ForumWindowListener: setSession returns the new configuration in a "newconfig" bundle with
 * 327680, showContent returns 262144, and dismiss returns 65537. The exit menu item returns
 * 131072. openUrl opens a MWCWebSubLogin with request code 1 and the address under "url".
 */
package com.dallania.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import app.config2.AppConfig;
import app.config2.WebAppConfig;
import app.ui.BaseSessionActivity;
import app.ui.ForumFragment;
import app.ui.ForumWindowListener;
import app.ui.SessionFragment;

import com.norvivel.isnacademy.R;

public class MWCWebLogin extends BaseSessionActivity implements ForumWindowListener {
  public LinearLayout container;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this precedes super.onCreate and
    // setContentView.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);
    
    ActionBar ac = getSupportActionBar();
    ac.setTitle("");
    ac.setDisplayShowHomeEnabled(false);
    // A fully transparent action bar together with the overlay feature lets the fragment draw
    // underneath it.
    ac.setBackgroundDrawable(new ColorDrawable(Color.argb(00, 00, 00, 00)));
    
    container = new LinearLayout(this);
    container.setId(R.id.loginActivityContainer);
    setContentView(container);
    
    FragmentManager fm = getSupportFragmentManager();
    
    // After recreation the fragment manager restores the existing fragment into the container, so
    // one is added only when none is present, which avoids stacking duplicates.
    if (fm.findFragmentById(R.id.loginActivityContainer) == null) {
      ForumFragment fragment = (ForumFragment) SessionFragment.newInstance(ForumFragment.class, groupSession, null);
      
      fm.beginTransaction().add(R.id.loginActivityContainer, fragment).commit();
    }
  }
  
  public void openUrl(String strWebAddr) {
    Uri location = Uri.parse(strWebAddr);
    Bundle bundle = new Bundle();
    bundle.putString("url", location.toString());
    
    new MWCWebSubLogin().startSessionActivityForResult(this, 1, bundle);
  }

  @Override
  public void onPause() {
   super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void setSession(WebAppConfig config) {
    Intent result = getIntent();
    Bundle bundle = new Bundle();
    // The configuration is written into a nested bundle so the caller can read it back from the
    // "newconfig" extra.
    config.writeToBundle(bundle);
    
    result.putExtra("newconfig", bundle);
    setResult(327680, result);
    this.finish();
  }
  
  @Override
  public void showContent() {
    setResult(262144, getIntent());
    this.finish();
  }

  @Override
  public void dismiss() {
    setResult(65537, getIntent());
    this.finish();
  }
  
  @Override
  public void onBackPressed() {
    // Back does nothing unless group selection is enabled, in which case it reports the same code
    // as showContent.
    if (settings.groupSelectEnabled) {
      setResult(262144, getIntent());
      this.finish();
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.login_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;  
    int id = item.getItemId();
    if(id == R.id.exit) {
      result = true;
      setResult(131072, getIntent());
      this.finish();
    } else if (id == R.id.contact) {
      // The version stays empty if the package lookup fails, and the email is still sent.
      String version = "";
      try {
        PackageInfo pInfo = 
          getPackageManager().getPackageInfo(getPackageName(), 0);
        version = pInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      // The recipient is the app code from AppConfig, and the subject is the app id followed by "
      // Android".
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                           new String[] { AppConfig.getInstance(getApplicationContext()).appCode });
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                           AppConfig.getInstance(getApplicationContext()).getAppId() + " Android");
      emailIntent.setType("plain/text");
      // The body begins with a "--" separator line, then device model, SDK level, release, app
      // version and the word "Android", one per line.
      String message = "\n--\n" + "Model:" + Build.MODEL + "\n" +
        "SDK:" + android.os.Build.VERSION.SDK_INT  + "\n" + 
        "Release:" + android.os.Build.VERSION.RELEASE + "\n" +
        "App Version:" + version + "\n" + 
        "Android";
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
      
      this.startActivity(emailIntent);
      result = true;
    }
    
    // Other menu items return false here without reaching the superclass.
    return result;
  }
  

}
