package app.ui;

import android.content.Context;
import android.os.Bundle;

import app.config2.AppConfig;
import app.config2.WebAppConfig;

import java.lang.reflect.InvocationTargetException;

public class SessionFragment extends a.b.g.a.k {

  public AppConfig settings;
  public WebAppConfig sessionData;

  // Restores the session from the saved state or else from the arguments
  @Override
  public void b(Bundle savedInstanceState) {
    sessionData = (savedInstanceState != null ? new WebAppConfig (savedInstanceState) : new WebAppConfig(h_3));
    super.b(savedInstanceState);
  }

  /**
   * Returns null when cls has no usable no-arg constructor. Only the arguments carry the session;
   * the field is not set here.
   */
  public static SessionFragment newInstance3(Class<?> cls, WebAppConfig sessionData, Bundle extras) {
    SessionFragment f;
    Bundle args = new Bundle();

    try {
      f = (SessionFragment) cls.getDeclaredConstructor().newInstance();
    } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      return null;
    }

    sessionData.writeToBundle(args);
    if (extras != null) {
      args.putAll(extras);
    };
    f.g(args);
    return f;
  }

  @Override
  public void a(Context context) {
    settings = AppConfig.getInstance(context);
    super.a(context);
  }

  @Override
  public void d(Bundle outState) {
    // Only the session is written, and super is not called.
    sessionData.writeToBundle(outState);
  }

}
