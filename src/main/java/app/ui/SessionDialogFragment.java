package app.ui;

import android.support.v4.app.DialogFragment;

import android.content.Context;
import android.os.Bundle;

import app.config2.AppConfig;
import app.config2.WebAppConfig;

import java.lang.reflect.InvocationTargetException;

public class SessionDialogFragment extends DialogFragment {

  public WebAppConfig sessionData;

  // Saves the session together with the dialog's own state
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // sessionData must already be set, by newInstance or by restore, or this throws.
    sessionData.writeToBundle(outState);
    super.onSaveInstanceState(outState);
  }

  /**
   * Returns null when cls has no usable no-arg constructor, so callers must check. A cls that is
   * not a SessionDialogFragment throws.
   */
  public static SessionDialogFragment newInstance(Class<?> cls, WebAppConfig sessionData, Bundle extras) {
    SessionDialogFragment f;
    Bundle args = new Bundle();

    try {
      f = (SessionDialogFragment) cls.getDeclaredConstructor().newInstance();

    } catch (java.lang.InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      return null;
    }

    sessionData.writeToBundle(args);
    if (extras != null) {
      args.putAll(extras);
    };
    f.setArguments(args);
    // The session is kept in the field as well as in the arguments.
    f.sessionData = sessionData;
    return f;
  }

  @Override
  public void onAttach(Context context) {
    AppConfig.getInstance(context);
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Without saved state, sessionData stays what newInstance set.
    if (savedInstanceState != null) {
      sessionData = new WebAppConfig(savedInstanceState);
    }
    super.onCreate(savedInstanceState);
  }

}
