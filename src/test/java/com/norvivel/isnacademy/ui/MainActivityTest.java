/*
 * Robolectric tests that start the app against a local PortalServer and check the page and screen
 * it reaches, the answers its page bridge gives, recovery from a failed fetch, and a child
 * window's round trip. startServer puts a server in the field before each test and stopServer
 * stops whatever the field holds afterwards, so the server that the network-error test swaps in
 * mid-test is the one stopped.
 */
package com.norvivel.isnacademy.ui;

import static com.norvivel.isnacademy.ui.AppStart.callBridge;
import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dallania.ui.MWCWebSubLogin;
import com.dallania.ui.MultinavActivity;
import com.norvivel.isnacademy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.support.CommonUtils;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SIGN_IN = "https://localhost/isn/webview/signin";
    PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newUserGetsTheSignInPageOfTheFetchedGroup() throws Exception {
        Activity screen = AppStart.start();
        assertEquals(SIGN_IN, webView(screen).getUrl());
        // Besides the page, the stored group must be 252, the id the bridge reports in the later
        // tests.
        assertEquals(252, CommonUtils.findCurrentGroup(RuntimeEnvironment.getApplication()).groupId);
    }

    @Test
    public void theBridgeGivesThePageTheDensityAsANumberInAnyLocale() throws Exception {
        // Germany writes decimals with a comma, so the check fails if the density is formatted by
        // locale; finally restores the old default for the other tests.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            WebView page = webView(AppStart.start());
            // The client's page-start callback is called by hand and AppStart.pageLoaded then
            // finishes the load, so the page has gone through start and load before the check.
            shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
            AppStart.pageLoaded(page);
            // The script is read back from getLastLoadedUrl, which keeps javascript: URLs; the
            // density must show a dot and six decimals.
            assertTrue(shadowOf(page).getLastLoadedUrl().contains("NativeApp.api[\"density\"] = 1.000000;"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void signInThroughTheBridgeReachesTheMainScreenOnTheNextStart() throws Exception {
        WebView page = webView(AppStart.start());
        // The calls run in order on one page: before sign-in and after a wrong password the bridge
        // says invalid and no group is logged; only the second login flips isLogin and lists group
        // 252.
        assertTrue(callBridge(page, "isLogin", "[]").contains("[\"invalid\"]"));
        assertTrue(callBridge(page, "login", "[\"ana@example.com\",\"wrong\"]").contains("[\"invalid\"]"));
        assertTrue(callBridge(page, "getLoggedGroups", "[]").contains("[[]]"));
        assertTrue(callBridge(page, "login", "[\"ana@example.com\",\"secret\"]").contains("[\"success\"]"));
        assertTrue(callBridge(page, "isLogin", "[]").contains("[\"success\"]"));
        assertTrue(callBridge(page, "getLoggedGroups", "[]").contains("[[252]]"));

        // A fresh start after the sign-in must skip the sign-in page and open MultinavActivity on
        // the main page.
        Activity next = AppStart.start();
        assertTrue(next instanceof MultinavActivity);
        assertEquals("https://localhost/isn/webview/main", webView(next).getUrl());
    }

    @Test
    public void signInPageQueriesAreAnsweredThroughTheBridge() throws Exception {
        WebView page = webView(AppStart.start());
        assertTrue(callBridge(page, "echo", "[\"hello\"]").contains("[\"hello\"]"));
        assertTrue(callBridge(page, "getActiveGroups", "[]").contains("[[252]]"));
        assertTrue(callBridge(page, "getReachabilityStatus", "[]").contains("[\"wwan\"]"));
    }

    @Test
    public void networkErrorRetriesTheFailedFetchOnceTheServerIsBack() throws Exception {
        // With the server stopped the first fetch fails, and runUntil waits until the retry button
        // appears.
        server.stop();
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(runUntil(() -> main.findViewById(R.id.retryButton) != null));

        // A new server is up before the click, so the retried fetch reaches it and the sign-in
        // page loads.
        server = AppStart.startServer();
        main.findViewById(R.id.retryButton).performClick();
        assertTrue(runUntil(() -> webView(main) != null));
        assertEquals(SIGN_IN, shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void signInPageOpensAWindowHearsItCloseAndClosesItself() throws Exception {
        Activity main = AppStart.start();
        WebView page = webView(main);

        // openWindowURL must start MWCWebSubLogin for a result with request code 1; the sub window
        // is built from that same intent, so it loads the help URL.
        AppStart.sendBridgeCall(page, "openWindowURL", "[\"https://localhost/isn/webview/help\"]");
        ShadowActivity.IntentForResult window = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MWCWebSubLogin.class.getName(), window.intent.getComponent().getClassName());
        assertEquals(1, window.requestCode);

        MWCWebSubLogin sub = Robolectric.buildActivity(MWCWebSubLogin.class, window.intent).setup().get();
        assertEquals("https://localhost/isn/webview/help", shadowOf(webView(sub)).getLastLoadedUrl());
        assertTrue(!sub.backButton.isEnabled());
        // A failed load shows retryView; its retry button must remove it, leaving the field null.
        AppStart.loadFails(webView(sub));
        sub.retryView.findViewById(R.id.retryButton).performClick();
        assertEquals(null, sub.retryView);
        sub.findViewById(R.id.bt_close).performClick();
        assertTrue(sub.isFinishing());
        assertEquals(65536, shadowOf(sub).getResultCode());

        // The sub window's result is handed back to the main activity, which must then pass it to
        // the page through an onCloseWindow script.
        shadowOf(main).receiveResult(window.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("onCloseWindow"));

        AppStart.sendBridgeCall(page, "closeWindow", "[]");
        assertTrue(runUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent mainScreen = shadowOf(main).getNextStartedActivity();
        assertNotNull(mainScreen);
        assertEquals(MultinavActivity.class.getName(), mainScreen.getComponent().getClassName());
    }
}
