/*
 * Notification client that, once it is told it is connected, has the held LunchNotification launch
 * the main activity.
 */
package app.ui;

import app.config2.NotificationClient;
import com.dallania.ui.LunchNotification;

public class LunchNotificationCallback extends NotificationClient {

  public final LunchNotification notification;

  public LunchNotificationCallback(LunchNotification notification) {
    this.notification = notification;
  }

  @Override
  public void onConnected() {
    notification.launchMainActivity();
  }

}
