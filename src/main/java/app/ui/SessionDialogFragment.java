package app.ui;

import android.content.Context;
import android.os.Bundle;

import app.config2.AppConfig;
import app.config2.WebAppConfig;

import java.lang.reflect.InvocationTargetException;

public class SessionDialogFragment extends a.b.g.a.h {

  public WebAppConfig sessionData;

  // Saves the session together with the dialog's own state
  @Override
  public void d(Bundle outState) {
    // sessionData must already be set, by newInstance2 or by restore, or this throws.
    sessionData.writeToBundle(outState);

    if (aa != null) {
      Bundle dialogState = aa.onSaveInstanceState();
      if (dialogState != null) {
        outState.putBundle("android:savedDialogState", dialogState);
      }
    }
    // Each value is written only when it differs from 0, true, true or -1 respectively.
    if (V != 0)            outState.putInt("android:style",    V);
    if (W != 0)            outState.putInt("android:theme",    W);
    if (!X)                outState.putBoolean("android:cancelable",   X);
    if (!Y)                outState.putBoolean("android:showsDialog",  Y);
    if (Z != -1)           outState.putInt("android:backStackId", Z);
  }

  /**
   * Returns null when cls has no usable no-arg constructor, so callers must check. A cls that is
   * not a SessionDialogFragment throws.
   */
  public static SessionDialogFragment newInstance2(Class<?> cls, WebAppConfig sessionData, Bundle extras) {
    SessionDialogFragment f;
    Bundle args = new Bundle();

    try {
      f = (SessionDialogFragment) cls.getDeclaredConstructor().newInstance();

    } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      return null;
    }

    sessionData.writeToBundle(args);
    if (extras != null) {
      args.putAll(extras);
    };
    f.g(args);
    // The session is kept in the field as well as in the arguments.
    f.sessionData = sessionData;
    return f;
  }

  @Override
  public void a(Context context) {
    AppConfig.getInstance(context);
    super.a(context);
  }

  @Override
  public void b(Bundle savedInstanceState) {
    // Without saved state, sessionData stays what newInstance2 set.
    if (savedInstanceState != null) {
      sessionData = new WebAppConfig(savedInstanceState);
    }
    super.b(savedInstanceState);
  }

}
