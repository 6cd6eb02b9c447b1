/*
 * Signs in against the local PortalServer, then sends page bridge calls from the main screen's
 * WebView and checks which activity each one starts. It also covers how the screen reacts to
 * unknown or cut-off module content, session renewal, and the usage log entries the viewer sends.
 * Every test starts with a fresh server and a signed-in screen and stops the server afterwards.
 */
package app.ui;

import static com.norvivel.isnacademy.ui.AppStart.callBridge;
import static com.norvivel.isnacademy.ui.AppStart.run;
import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.sendBridgeCall;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dallania.ui.EPosterCompositionActivity;
import com.dallania.ui.MultinavActivity;
import com.dallania.ui.StillCompositionActivity;
import com.dallania.ui.viewer.MWCViewerActivity;
import com.norvivel.isnacademy.ui.AppStart;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.config2.RuleList;
import portal.PortalServer;

/** Opening modules from the main screen's page, with the content from the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleActivityTest {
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

    /**
     * Returns the next activity started for a result, or null when the call ended in a toast
     * instead, because runUntil stops on whichever comes first.
     */
    ShadowActivity.IntentForResult open(String method, String args) throws Exception {
        sendBridgeCall(page, method, args);
        runUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void eachPageCallOpensTheScreenItsContentCallsFor() throws Exception {
        // The three trailing numbers match ce_id, c_id and cm_id in the slides call below, and
        // c_id 50 with cm_id 60 come back in onCloseModule.
        ShadowActivity.IntentForResult video = open("openModuleVideo", "[252,10,50,60]");
        assertEquals(MWCViewerActivity.class.getName(), video.intent.getComponent().getClassName());
        assertEquals(2, video.requestCode);
        // The same page call opens a different screen for module 61, so the choice follows the
        // module's content rather than the method name.
        assertEquals(StillCompositionActivity.class.getName(), open("openModuleVideo", "[252,10,50,61]").intent.getComponent().getClassName());
        assertEquals(EPosterCompositionActivity.class.getName(), open("openModulePoster", "[252,10,50,62]").intent.getComponent().getClassName());
        ShadowActivity.IntentForResult slides = open("openSlidesVideo", "[252,[{\"slide_id\":1,\"cm_id\":60,\"c_id\":50,\"ce_id\":10}]]");
        // The slides call hands its scope to the viewer as a serialized RuleList extra.
        assertTrue(slides.intent.getSerializableExtra("scope") instanceof RuleList);

        // Returning result code 65536 from the viewer makes the main screen call onCloseModule on
        // the page with that module's ids.
        shadowOf(screen).receiveResult(video.intent, 65536, video.intent);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("onCloseModule\",[{\"cm_id\":60,\"c_id\":50}]"));
    }

    @Test
    public void aModuleTheServerDoesNotKnowEndsInTheErrorPath() throws Exception {
        // Module 99 has no content on the server, so no activity starts and the start-failure
        // toast is shown.
        assertNull(open("openModuleVideo", "[252,10,50,99]"));
        assertEquals("Unable to start correctly", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aModuleThatArrivesCutOffShowsTheRetryOverlay() throws Exception {
        String module = PortalServer.read(new java.io.File(server.modules, "62.xml"));
        // Swaps the module endpoint for one that serves module 62's XML cut off just before region
        // 71, so the answer is incomplete.
        server.server.removeContext("/mobile/android");
        server.server.createContext("/mobile/android", exchange ->
                PortalServer.send(exchange, 200, "text/xml", module.substring(0, module.indexOf("<region id=\"71\""))));
        sendBridgeCall(page, "openModulePoster", "[252,10,50,62]");
        assertTrue(runUntil(() -> screen.retryLayout.getVisibility() == android.view.View.VISIBLE));
        // Waits another 500 ms to show that the cut-off answer never opens the poster later.
        run(500);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheRequestGoesThrough() throws Exception {
        // With every server session dropped, the request must still succeed, leaving exactly one
        // new session on the server.
        server.sessions.clear();
        assertEquals(EPosterCompositionActivity.class.getName(), open("openModulePoster", "[252,10,50,62]").intent.getComponent().getClassName());
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void theViewerReportsItsStagesToTheUsageLog() throws Exception {
        ShadowActivity.IntentForResult video = open("openModuleVideo", "[252,10,50,60]");
        ActivityController<MWCViewerActivity> viewer = Robolectric.buildActivity(MWCViewerActivity.class, video.intent).setup();
        // Opening the viewer logs a first usage entry with lt "1" for the signed-in user; tearing
        // it down must end the log with an entry whose lt is "3".
        assertTrue(runUntil(() -> !server.log.isEmpty()));
        Map<String, String> first = server.log.get(0);
        assertEquals("ana@example.com", first.get("user"));
        assertEquals("1", first.get("lt"));

        viewer.pause().stop().destroy();
        assertTrue(runUntil(() -> "3".equals(server.log.get(server.log.size() - 1).get("lt"))));
    }
}
