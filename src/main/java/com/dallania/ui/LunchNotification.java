/*
 * Starts MWCNotificationService, connects a LunchNotificationCallback client in onStart and
 * disconnects it in onStop. launchMainActivity queues the launching intent's extras in the service
 * under the client's id. Then, if this activity is the task root, it restarts the intent as the
 * main activity in a fresh task; otherwise it only finishes.
 */
package com.dallania.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.config2.PackageHelper;
import app.config2.NotificationClient;
import app.ui.LunchNotificationCallback;

import com.dallania.service.MWCNotificationService;

public class LunchNotification extends Activity {
  public NotificationClient connection;
  
  public void launchMainActivity() {
    Intent intent = getIntent();
    Bundle data = intent.getExtras();
    Uri uri = intent.getData();
    
    NotificationClient client = this.connection;
    ((MWCNotificationService) client.service).enqueue(client.id, data);
    
    try {
      // If the class cannot be loaded the exception is swallowed, so nothing is started and this
      // activity stays open.
      intent.setClass(this, PackageHelper.loadClass("ui.MainActivity", this));
      
      // As task root the main activity replaces this task; otherwise an existing task is below, so
      // finishing is enough to return to it.
      if(isTaskRoot()){
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }else
        finish();
    } catch (ClassNotFoundException e) {}
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Intent intent = getIntent();
    Bundle data = intent.getExtras();
    
    startService(new Intent(this, MWCNotificationService.class));
    connection = new LunchNotificationCallback(this);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    connection.connect(this);
  }
  
  @Override
  public void onStop() {
    super.onStop();
    connection.disconnect(this);
  }
}
