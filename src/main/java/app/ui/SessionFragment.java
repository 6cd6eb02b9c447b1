/*
 * Base fragment that keeps a WebAppConfig session. onCreate builds the session from saved state,
 * or from the arguments when there is none, and onSaveInstanceState writes it back. newInstance
 * creates a subclass through its no-argument constructor and stores the session and extras as
 * arguments, returning null if construction fails. settings is set only once onAttach has run.
 */
package app.ui;

import android.support.v4.app.Fragment;

import android.content.Context;
import android.os.Bundle;

import app.config2.AppConfig;
import app.config2.WebAppConfig;

import java.lang.reflect.InvocationTargetException;

public class SessionFragment extends Fragment {

  public AppConfig settings;
  public WebAppConfig sessionData;

  // Restores the session from the saved state or else from the arguments
  @Override
  public void onCreate(Bundle savedInstanceState) {
    sessionData = (savedInstanceState != null ? new WebAppConfig (savedInstanceState) : new WebAppConfig(getArguments()));
    super.onCreate(savedInstanceState);
  }

  public static SessionFragment newInstance(Class<?> cls, WebAppConfig sessionData, Bundle extras) {
    SessionFragment f;
    Bundle args = new Bundle();

    try {
      // cls must have an accessible no-argument constructor; otherwise null is returned, and a
      // class that is not a SessionFragment makes the cast throw ClassCastException.
      f = (SessionFragment) cls.getDeclaredConstructor().newInstance();
    } catch (java.lang.InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      return null;
    }

    sessionData.writeToBundle(args);
    // Extras are merged after the session is written, so for equal keys the extras' value wins.
    if (extras != null) {
      args.putAll(extras);
    };
    f.setArguments(args);
    return f;
  }

  @Override
  public void onAttach(Context context) {
    settings = AppConfig.getInstance(context);
    super.onAttach(context);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    sessionData.writeToBundle(outState);
  }

}
