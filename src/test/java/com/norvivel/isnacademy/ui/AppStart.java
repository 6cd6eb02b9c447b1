package com.norvivel.isnacademy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallania.service.MWCNotificationService;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import portal.PortalServer;

/**
 * The app's start under Robolectric, its host here: `mvn -B test -Dtest=AppStart` starts the portal
 * stand-in and MainActivity and prints the screens it reaches and the URL each web view loads.
 * With -Dapp.login=user:password it signs in through the sign-in page's bridge and starts again.
 * The static helpers drive the app as a device would for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The MainActivity of the last start, and the main screen of the last openFromMainScreen. */
    public static Activity main;
    public static Activity mainScreen;

    public static PortalServer startServer() throws Exception {
        return new PortalServer(443, new File("target/stub-keystore.p12"), "changeit", new File("stubs/data")).start();
    }

    /** Runs the main looper until the condition holds (at most 10 s), letting network threads work. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    /** The first web view on the activity's screen, or null. */
    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the web view does once the page has loaded: it is the current entry, and the client hears it finish. */
    public static void pageLoaded(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** What the web view does when its page cannot be loaded: the client hears the error. */
    public static void loadFails(WebView web) {
        final android.net.Uri url = android.net.Uri.parse(web.getUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }, new android.webkit.WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "connection refused"; }
        });
    }

    /** A finger's tap on the middle of the view: the window hands it to whatever takes it there. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The click waits behind the frame that the press asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the page's script does for a call: navigate to native://method/id/args. Returns the id. */
    public static String sendBridgeCall(WebView web, String method, String jsonArgs) throws Exception {
        String id = String.valueOf(System.nanoTime() % 100000);
        String args = URLEncoder.encode(URLEncoder.encode(jsonArgs, "UTF-8"), "UTF-8");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://" + method + "/" + id + "/" + args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return id;
    }

    /** A bridge call that the app answers; returns the app's answer script. */
    public static String callBridge(final WebView web, String method, String jsonArgs) throws Exception {
        final String id = sendBridgeCall(web, method, jsonArgs);
        runUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("\"" + id + "\""));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The notification service runs, so the main screen's binding to it connects. */
    public static void runNotificationService() {
        Application app = RuntimeEnvironment.getApplication();
        MWCNotificationService service = Robolectric.setupService(MWCNotificationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MWCNotificationService.class),
                new ComponentName(app, MWCNotificationService.class), service.onBind(null));
    }

    /** Starts MainActivity and follows what it starts with request 8 (the main screen) and prints each screen. */
    public static Activity start() throws InterruptedException {
        // Frames run as the clock moves on, so the screens' endless animators end each idle.
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> webView(main) != null || shadowOf(main).peekNextStartedActivity() != null);
        print(main);
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (next == null) {
            return main;
        }
        runNotificationService();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        print(screen);
        return screen;
    }

    /** Signs in through the sign-in page and starts again: the main screen, with nothing started yet. */
    public static Activity signedInMainScreen() throws Exception {
        callBridge(webView(start()), "login", "[\"ana@example.com\",\"secret\"]");
        mainScreen = start();
        shadowOf(mainScreen).clearNextStartedActivities();
        return mainScreen;
    }

    /** From the signed-in main screen, its page calls method(args); starts the screen that opens. */
    public static Activity openFromMainScreen(String method, String args) throws Exception {
        final Activity screen = signedInMainScreen();
        sendBridgeCall(webView(screen), method, args);
        runUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** Lets the app run for the given time. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(Activity activity) {
        WebView web = webView(activity);
        if (web != null) {
            pageLoaded(web);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName()
                + (web != null ? ", web view: " + web.getUrl() : ", no web view"));
    }

    @Test
    public void run() throws Exception {
        PortalServer server = startServer();
        try {
            Activity screen = start();
            String login = System.getProperty("app.login");
            if (login != null && webView(screen) != null) {
                String[] credentials = login.split(":", 2);
                System.out.println("login: " + callBridge(webView(screen), "login",
                        "[\"" + credentials[0] + "\",\"" + credentials[1] + "\"]"));
                start();
            }
        } finally {
            server.stop();
        }
    }
}
