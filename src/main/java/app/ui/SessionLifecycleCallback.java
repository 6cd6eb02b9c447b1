/*
 * Notification client bound to a BaseSessionActivity: received bundles go to its onSessionRestore,
 * and readiness is reported as its isSessionRequired value.
 */
package app.ui;

import android.os.Bundle;

import app.config2.NotificationClient;

public class SessionLifecycleCallback extends NotificationClient {

  public final BaseSessionActivity activity;

  public SessionLifecycleCallback(BaseSessionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBundleReceived(Bundle bundle) {
    activity.onSessionRestore(bundle);
  }

  @Override
  public boolean isServiceReady() {
    return activity.isSessionRequired();
  }
}
