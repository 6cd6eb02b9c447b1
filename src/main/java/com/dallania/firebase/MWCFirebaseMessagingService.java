/*
 * Handles incoming Firebase messages while push is enabled, copying any data payload into a
 * Bundle. A message with a notification part fills in title and body and launches the app's own
 * NOTIFICATION_RECEIVER activity through an implicit intent. A data-only message starts
 * MWCNotificationService and hands the extras to a NotificationTask. isServiceDeclared separately
 * checks the package's declared services for this class and caches the answer in a static field,
 * so the package lookup runs at most once per outcome.
 */
package com.dallania.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import app.config.NotificationTask;
import app.config.PushManager;
import app.config2.PackageHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallania.service.MWCNotificationService;

import java.util.Map;

public class MWCFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage notification) {
        // Every message is dropped while push is disabled in PushManager.
        if (!PushManager.isEnabled(getApplicationContext())) return;
        RemoteMessage.Notification textNotification = notification.getNotification();
        Bundle extras = null;
        Map<String, String> decodedData = notification.getData();
        // Each data payload entry becomes a string extra; a missing or empty payload leaves extras
        // null.
        if (decodedData != null && decodedData.size() > 0) {
            extras = new Bundle();
            for (Map.Entry<String, String> entry : decodedData.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        if (textNotification != null) {
            if (extras == null) {
                extras = new Bundle();
            }
            // Payload keys take precedence: the notification's title and body only fill keys the
            // payload did not supply.
            if (!decodedData.containsKey("title")) {
                extras.putString("title", textNotification.getTitle());
            }
            if (!decodedData.containsKey("body")) {
                extras.putString("body", textNotification.getBody());
            }
            Intent notificationIntent = new Intent();
            notificationIntent.setAction("com.dallania.NOTIFICATION_RECEIVER");
            // Restricting the intent to the app's own package keeps the implicit action from
            // resolving to another app.
            notificationIntent.setPackage(PackageHelper.getPackageName(getApplicationContext()));
            if (extras != null) {
                notificationIntent.putExtras(extras);
            }
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of the target instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(notificationIntent);
        } else {
            // The notification service is started before the task connects; extras are null here
            // when the message had no data payload.
            Intent service = new Intent(this, MWCNotificationService.class);
            startService(service);
            NotificationTask task = new NotificationTask(this, extras);
            task.connect(this);
        }
    }

    /**
     * Cached outcome for isServiceDeclared: 0 means not checked yet, 1 declared, 2 not declared.
     */
    public static int serviceCheckState = 0;

    public static boolean isServiceDeclared(Context context) {
        switch (serviceCheckState) {
            case 0:
                final String packageName = context.getPackageName();
                try {
                    PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                            .getPackageInfo(packageName, PackageManager.GET_SERVICES);
                    final ServiceInfo[] services = packageInfo.services;
                    // A package with no services returns false without caching, so the next call
                    // checks again.
                    if (services == null) return false;
                    for (ServiceInfo info : services) {
                        if (info.name.equals(MWCFirebaseMessagingService.class.getCanonicalName())) {
                            serviceCheckState = 1;
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException ne) {
                    // treated as not declared
                }
                // Reached when no declared service name matches or the package lookup fails; the
                // negative result is cached.
                serviceCheckState = 2;
                return false;
            case 1:
                return true;
            case 2:
                return false;
        }
        return false;
    }
}
