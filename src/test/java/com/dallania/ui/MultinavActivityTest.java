/*
 * Drives the signed-in MultinavActivity against the local PortalServer. The tests cover the top
 * bar, drawer, back and sign-out, the tablet split layout, the load-failure overlay, contact mail,
 * fullscreen web windows, page bridge calls, login redirects and file downloads. Each test gets a
 * fresh server and a signed-in screen, and the server is stopped afterwards. Page calls go in
 * through sendBridgeCall or callBridge, and their effects are read from the shadow's started
 * activities and the page's last loaded URL.
 */
package com.dallania.ui;

import static com.norvivel.isnacademy.ui.AppStart.callBridge;
import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.sendBridgeCall;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.download.CookieHelper;

import com.norvivel.isnacademy.R;
import com.norvivel.isnacademy.ui.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MultinavActivityTest {
    PortalServer server;
    MultinavActivity screen;
    WebView page;

    @Before
    public void signedIn() throws Exception {
        server = AppStart.startServer();
        screen = (MultinavActivity) AppStart.signedInMainScreen();
        page = webView(screen);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void topBarDrawerAndBackAndSignOut() throws Exception {
        // The signed-in screen opens on the group's main page.
        assertEquals("https://localhost/isn/webview/main", page.getUrl());
        ((ViewGroup) screen.findViewById(R.id.acbar)).getChildAt(2).performClick();
        // Idling a second lets the drawer's opening animation run; computeScroll then settles the
        // drawer so isDrawerVisible sees it open.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screen.drawerLayout.computeScroll();
        assertTrue(screen.drawerLayout.isDrawerVisible(GravityCompat.END));

        NavigationView drawer = screen.findViewById(R.id.nav_view);
        // About opens a fullscreen web window for the about page, passed as the url extra.
        drawer.getMenu().performIdentifierAction(R.id.About, 0);
        ShadowActivity.IntentForResult about = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MultinavFullscreenWebViewActivity.class.getName(), about.intent.getComponent().getClassName());
        assertEquals("https://localhost/isn/webview/about", about.intent.getStringExtra("url"));

        // Back on the main screen is handed to the page as an onBack event rather than closing the
        // activity.
        screen.onBackPressed();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("nc_cbfevent(\"onBack\""));

        CookieHelper cookies = CookieHelper.getInstance(screen);
        // The cookie string has the form session=<id>; stripping the prefix gives the id the
        // server keyed the session under.
        String session = cookies.getCookie(screen, "https://localhost/").replace("session=", "");
        assertTrue(server.sessions.containsKey(session));
        // The login item signs out: the server session goes away, the cookie is cleared and the
        // screen finishes with result code 196608.
        drawer.getMenu().performIdentifierAction(R.id.login, 0);
        assertTrue(runUntil(() -> !server.sessions.containsKey(session)));
        assertEquals("", cookies.getCookie(screen, "https://localhost/"));
        assertTrue(screen.isFinishing());
        assertEquals(196608, shadowOf(screen).getResultCode());
        // Given that result, the start activity loads the sign-in page again, and once that page
        // is marked loaded its isLogin bridge call answers invalid.
        shadowOf(AppStart.main).receiveResult(screen.getIntent(), 196608, shadowOf(screen).getResultIntent());
        assertTrue(runUntil(() -> webView(AppStart.main) != null));
        assertEquals("https://localhost/isn/webview/signin", shadowOf(webView(AppStart.main)).getLastLoadedUrl());
        AppStart.pageLoaded(webView(AppStart.main));
        assertTrue(callBridge(webView(AppStart.main), "isLogin", "[]").contains("[\"invalid\"]"));
    }

    /**
     * The sw600dp-land qualifier gives a large landscape screen, where a content pane loads the
     * panel page and stays hidden until the page calls splitWindow with 1.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp-land")
    public void tabletSplitsIntoTheBrowseAndContentPanes() throws Exception {
        assertEquals(android.view.View.GONE, screen.contentLayout.getVisibility());
        assertEquals("https://localhost/isn/webview/panel", shadowOf(screen.contentWebView).getLastLoadedUrl());
        sendBridgeCall(page, "splitWindow", "[1]");
        assertEquals(android.view.View.VISIBLE, screen.contentLayout.getVisibility());
        // A load failure in the browse pane followed by a retry tap reloads that page exactly
        // once.
        AppStart.loadFails(page);
        AppStart.tap(screen.findViewById(R.id.btnMultinavRetry));
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void loadFailureOverlayRetriesAndTheLogoReloadsTheStartPage() throws Exception {
        // A failed load shows the retry overlay; retry reloads once, hides the overlay and brings
        // the page back to full opacity.
        AppStart.loadFails(page);
        assertEquals(android.view.View.VISIBLE, screen.retryLayout.getVisibility());
        AppStart.tap(screen.findViewById(R.id.btnMultinavRetry));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(android.view.View.GONE, screen.retryLayout.getVisibility());
        assertEquals(1f, page.getAlpha(), 0);

        page.loadUrl("https://localhost/isn/webview/elsewhere");
        ((ViewGroup) screen.findViewById(R.id.acbar)).getChildAt(0).performClick();
        // After the page has moved elsewhere, tapping the first child of the top bar must bring it
        // back to the main URL.
        assertTrue(runUntil(() -> "https://localhost/isn/webview/main".equals(page.getUrl())));
    }

    @Test
    public void contactMailGoesToTheAppAddress() {
        // Contact starts an ACTION_SEND mail whose first recipient is the app's appCode setting.
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.contact));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(screen.settings.appCode, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void fullscreenWindowKeepsItsHostsAndTellsTheOpenerItClosed() throws Exception {
        // openWindowURL starts the fullscreen window with request code 1.
        sendBridgeCall(page, "openWindowURL", "[\"https://localhost/isn/webview/help\"]");
        ShadowActivity.IntentForResult window = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, window.requestCode);
        MultinavFullscreenWebViewActivity full = Robolectric.buildActivity(MultinavFullscreenWebViewActivity.class, window.intent).setup().get();
        WebView fullPage = webView(full);
        assertEquals("https://localhost/isn/webview/help", shadowOf(fullPage).getLastLoadedUrl());
        AppStart.pageLoaded(fullPage);

        // Once the help page has loaded, a link to another host is taken out of the WebView:
        // shouldOverrideUrlLoading returns true and an ACTION_VIEW intent starts instead.
        assertTrue(shadowOf(fullPage).getWebViewClient().shouldOverrideUrlLoading(fullPage, "https://example.org/elsewhere"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(full).getNextStartedActivity().getAction());

        // A page-load report for the help URL with the value 1000 shows the retry overlay; tapping
        // its first child reloads once and hides it.
        full.onPageLoad(fullPage, "https://localhost/isn/webview/help", 1000);
        assertEquals(android.view.View.VISIBLE, full.retryLayout.getVisibility());
        AppStart.tap(full.retryLayout.getChildAt(0));
        assertEquals(1, shadowOf(fullPage).getReloadInvocations());
        assertEquals(android.view.View.GONE, full.retryLayout.getVisibility());

        // Done finishes the window; passing its result back to the main screen makes the page get
        // onCloseWindow.
        full.doneButton.performClick();
        assertTrue(full.isFinishing());
        shadowOf(screen).receiveResult(window.intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("onCloseWindow"));
    }

    @Test
    public void pageCallsReachTheActivity() throws Exception {
        // openURLExtern starts an activity with the given URL as its data.
        sendBridgeCall(page, "openURLExtern", "[\"https://example.org/x\"]");
        assertEquals("https://example.org/x", shadowOf(screen).getNextStartedActivity().getDataString());
        // In this setup requestLogin answers success, changeGroup with 0 answers false, and
        // reachability reports wwan.
        assertTrue(callBridge(page, "requestLogin", "[]").contains("[\"success\"]"));
        assertTrue(callBridge(page, "changeGroup", "[0]").contains("[false]"));
        assertTrue(callBridge(page, "getReachabilityStatus", "[]").contains("[\"wwan\"]"));

        // A login URL whose vxc parameter carries a path is intercepted and the page ends up
        // loading that path on the same host; the bare login URL has no vxc and loads normally.
        String login = "https://localhost/isn/login?vxc=" + java.net.URLEncoder.encode("/isn/webview/course", "UTF-8");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, login));
        assertTrue(runUntil(() -> "https://localhost/isn/webview/course".equals(shadowOf(page).getLastLoadedUrl())));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://localhost/isn/login"));
    }

    @Test
    public void aWindowWhoseFirstPageHasNoHostOpensOtherHostsOutside() throws Exception {
        sendBridgeCall(page, "openWindowURL", "[\"https://localhost/isn/webview/help\"]");
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        MultinavFullscreenWebViewActivity full = Robolectric.buildActivity(MultinavFullscreenWebViewActivity.class, intent).setup().get();
        WebView fullPage = webView(full);
        // When the first finished page is about:blank no host is taken from it, yet links to other
        // hosts still open outside the app.
        shadowOf(fullPage).getWebViewClient().onPageFinished(fullPage, "about:blank");
        assertTrue(shadowOf(fullPage).getWebViewClient().shouldOverrideUrlLoading(fullPage, "https://example.org/elsewhere"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(full).getNextStartedActivity().getAction());
    }

    @Test
    public void aDownloadLargerThanAnIntHoldsShowsItsSize() throws Exception {
        // This handler announces a 3 GiB body, more than an int can hold, and writes no body
        // bytes; the confirm dialog must still show the size as 3GB.
        server.server.createContext("/files/big/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"lecture.pdf\"");
            exchange.sendResponseHeaders(200, 3L * 1024 * 1024 * 1024);
            exchange.getResponseBody().flush();
        });
        // Granting storage permission up front skips the permission request, so the dialog follows
        // the page call directly.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sendBridgeCall(page, "downloadFile", "[\"https://localhost/files/big/lecture.pdf\"]");
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("lecture.pdf\n3GB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void downloadAsksPermissionConfirmsAndOpensTheFile() throws Exception {
        // sendBridgeCall returns the id of this page call; the page's answer under that id carries
        // true once the confirm dialog is up.
        String id = sendBridgeCall(page, "downloadFile", "[\"https://localhost/files/guide.txt\"]");
        ShadowActivity.PermissionsRequest permission = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission.requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(permission.requestCode, permission.requestedPermissions, new int[]{0});

        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("guide.txt"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"" + id + "\",[true]"));
        // Accepting the dialog enqueues the file with the system DownloadManager.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        DownloadManager downloads = (DownloadManager) screen.getSystemService("download");
        // The enqueued request is found by scanning ids from 0 up to 100 for the first one the
        // shadow holds.
        long downloadId = 0;
        while (downloadId < 100 && shadowOf(downloads).getRequest(downloadId) == null) {
            downloadId++;
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(downloadId);
        assertEquals("https://localhost/files/guide.txt", shadowOf(request).getUri().toString());
        // The enqueued request must carry the session cookie among its headers.
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("session="));

        // Cleared so that the next started activity is the one the completion broadcast causes.
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with its id
        // makes the screen open the file with a viewer for text/plain.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("text/plain", shadowOf(screen).getNextStartedActivity().getType());
    }
}
