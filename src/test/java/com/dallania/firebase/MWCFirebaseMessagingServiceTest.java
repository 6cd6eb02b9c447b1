/*
 * Tests push messaging on a signed-in main screen. It covers the device token and topic
 * subscriptions after sign-in, and how the notification service copes with a client whose process
 * has died. It also checks how data pushes reach the page and how notification pushes open the
 * app. Each test starts the PortalServer and signs in first, and stops the server afterwards.
 */
package com.dallania.firebase;

import static com.norvivel.isnacademy.ui.AppStart.callBridge;
import static com.norvivel.isnacademy.ui.AppStart.run;
import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.dallania.service.MWCNotificationService;
import com.dallania.ui.LunchNotification;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norvivel.isnacademy.ui.AppStart;
import com.norvivel.isnacademy.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MWCFirebaseMessagingServiceTest {
    PortalServer server;
    Activity mainScreen;

    @Before
    public void signedInMainScreen() throws Exception {
        server = AppStart.startServer();
        mainScreen = AppStart.signedInMainScreen();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Turns alternating key and value arguments into the message bundle; an odd count throws on
     * the missing value.
     */
    static RemoteMessage push(String... keysAndValues) {
        Bundle message = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(message);
    }

    @Test
    public void tokenReachesThePortalOnceAndTopicsFollowSignIn() throws Exception {
        // Sign-in sends the token to the portal under the user's email and subscribes to the all
        // and all-android topics, in that order.
        assertTrue(runUntil(() -> !server.tokens.isEmpty()));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.tokens.get("ana@example.com"));
        assertEquals(Arrays.asList("all", "all-android"), Arrays.asList(FirebaseMessaging.getInstance().topics.toArray()));

        server.tokens.clear();
        // Starting the app again must not resend the token, so the cleared map stays empty after a
        // second of looper time.
        AppStart.start();
        run(1000);
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void aClientWhoseProcessDiedIsDroppedAndTheOthersStillHear() throws Exception {
        MWCNotificationService service = Robolectric.setupService(MWCNotificationService.class);
        List<Integer> heard = new ArrayList<Integer>();
        // A binder that throws DeadObjectException on every transaction behaves like a client
        // whose process has died.
        service.addClient(new Messenger(new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        }), 1);
        // This client records the what of each message it gets on the main looper.
        service.addClient(new Messenger(new Handler(Looper.getMainLooper(), message -> heard.add(message.what))), 2);
        service.sendSync();
        run(100);
        // The live client still gets its single message, what 5, even though the dead one was
        // tried as well, and the dead client is removed from the table.
        assertEquals(Arrays.asList(5), heard);
        assertNull(service.findClient(1));
    }

    @Test
    public void dataPushReachesTheMainScreensPage() throws Exception {
        // The page payload holds only the course entry; the from key is left out of
        // onNotification.
        Robolectric.setupService(MWCFirebaseMessagingService.class).onMessageReceived(push("course", "42", "from", "sender"));
        assertTrue(runUntil(() -> shadowOf(webView(mainScreen)).getLastLoadedUrl().contains("nc_cbfevent(\"onNotification\",[{\"course\":\"42\"}])")));
    }

    @Test
    public void notificationPushOpensTheApp() throws Exception {
        // Cleared first so the next started activity is the one the push causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.setupService(MWCFirebaseMessagingService.class).onMessageReceived(
                push("gcm.notification.title", "New course", "gcm.notification.body", "Open it", "course", "43"));
        // A push carrying gcm.notification title and body starts the notification receiver
        // activity with the title as an extra.
        Intent notification = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dallania.NOTIFICATION_RECEIVER", notification.getAction());
        assertEquals("New course", notification.getStringExtra("title"));

        // The receiver activity either starts another activity or finishes; here it must open
        // MainActivity and pass on course 43.
        Activity lunch = Robolectric.buildActivity(LunchNotification.class, notification).setup().get();
        assertTrue(runUntil(() -> shadowOf(lunch).peekNextStartedActivity() != null || lunch.isFinishing()));
        Intent opened = shadowOf(lunch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("43", opened.getStringExtra("course"));
    }
}
