/*
 * Tests the slide viewer opened from the main screen's page by the openModuleVideo and
 * openSlidesVideo bridge calls against the local portal server. The tests cover its captions,
 * counter and thumbnails, a forum question, closing with Done, the slide info dialog, a thumbnail
 * download cut short, a forum post the server refuses, and info for a presentation with no author.
 * Helpers walk the view tree to find views by class or by their visible text. Another helper hands
 * the viewer's result to the main screen, so a test can read what its page then loads.
 */
package com.dallania.ui.viewer;

import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.sendBridgeCall;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragment.SlideThumbView;
import app.fragment.ViewerFragment;
import app.ui.AskForumDialog;
import com.norvivel.isnacademy.ui.AppStart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MWCViewerActivityTest {
    /**
     * Started anew for each test; some tests swap its handlers, which touches only that test's
     * server.
     */
    PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Walks the tree depth-first, adding a matching view before its children and descending only
     * into ViewGroups. Results come in layout order, so get(1) is the second match on screen. It
     * appends to and returns the list it is given, so callers pass a new list.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Returns the first TextView, buttons included, whose trimmed text equals the given text
     * exactly, or null. The null lets runUntil poll until the text appears.
     */
    static TextView text(Activity activity, String text) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (view.getText().toString().trim().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** What the main screen's page hears once the viewer has finished. */
    static String pageHearsTheResult(Activity viewer) {
        // Delivers the viewer's result to the main screen that started it, matched by the viewer's
        // own intent, as the framework would after finish.
        shadowOf(AppStart.mainScreen).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // The page hears the result through the script last loaded into the main screen's web
        // view.
        return shadowOf(webView(AppStart.mainScreen)).getLastLoadedUrl();
    }

    @Test
    public void viewerShowsTheChromeAndAsksTheForumAndDoneClosesIt() throws Exception {
        Activity viewer = AppStart.openFromMainScreen("openModuleVideo", "[252,10,50,60]");
        // The 1/2 counter shows once the two slides have loaded.
        assertTrue(runUntil(() -> text(viewer, "1/2") != null));
        assertNotNull(text(viewer, "CC"));
        assertNotNull(text(viewer, "Welcome to the course."));
        List<SlideThumbView> thumbnails = find(viewer.getWindow().getDecorView(), SlideThumbView.class, new ArrayList<SlideThumbView>());
        assertEquals(2, thumbnails.size());
        // A thumbnail's first child is the image view, and its drawable appears only after the
        // image has downloaded.
        assertTrue(runUntil(() -> ((android.widget.ImageView) thumbnails.get(1).getChildAt(0)).getDrawable() != null));

        text(viewer, "Ask forum").performClick();
        // The newest dialog is the one that the Ask forum click opened.
        AskForumDialog ask = (AskForumDialog) ShadowDialog.getLatestDialog();
        ask.inputField.setText("Which nerve is measured?");
        ask.submitButton.performClick();
        // The test server records each forum post's fields; slideno 1 is the slide that was
        // showing when the question was asked.
        assertTrue(runUntil(() -> !server.forum.isEmpty()));
        assertEquals("Which nerve is measured?", server.forum.get(0).get("forumtext"));
        assertEquals("1", server.forum.get(0).get("slideno"));
        assertTrue(runUntil(() -> !ask.isShowing()));

        text(viewer, "Done").performClick();
        assertTrue(viewer.isFinishing());
        // The cm_id and c_id in the page's close call are 60 and 50, the last two values of the
        // open call's arguments.
        assertTrue(pageHearsTheResult(viewer).contains("onCloseModule\",[{\"cm_id\":60,\"c_id\":50}]"));
    }

    @Test
    public void slideInfoShowReturnsTheSlideToThePage() throws Exception {
        Activity viewer = AppStart.openFromMainScreen("openSlidesVideo", "[252,[{\"slide_id\":2,\"cm_id\":60,\"c_id\":50,\"ce_id\":10}]]");
        assertTrue(runUntil(() -> text(viewer, "About") != null));
        // One slide was requested, so the viewer fragment holds one result.
        ViewerFragment shown = (ViewerFragment) ((FragmentActivity) viewer).getSupportFragmentManager().findFragmentByTag("viewer");
        assertEquals(1, shown.results.size());
        text(viewer, "About").performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Nerve conduction basics", text(info, "Nerve conduction basics").getText().toString());
        text(info, "Show").performClick();
        assertTrue(viewer.isFinishing());
        // Show finishes the viewer with result code 65537, and the page then gets
        // onNavigateToScope.
        assertEquals(65537, shadowOf(viewer).getResultCode());
        assertTrue(pageHearsTheResult(viewer).contains("onNavigateToScope"));
    }

    @Test
    public void aThumbnailCutOffByTheServerIsLeftForALaterTry() throws Exception {
        // The header promises 5000 bytes, but only 100 are written before the exchange closes, so
        // the download stops partway.
        server.server.createContext("/files/thumb2.png", exchange -> {
            exchange.sendResponseHeaders(200, 5000);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        Activity viewer = AppStart.openFromMainScreen("openModuleVideo", "[252,10,50,60]");
        assertTrue(runUntil(() -> text(viewer, "1/2") != null));
        SlideThumbView second = find(viewer.getWindow().getDecorView(), SlideThumbView.class, new ArrayList<SlideThumbView>()).get(1);
        // The test waits for the second thumbnail's loadState to reach 2 instead of a loaded
        // image.
        assertTrue(runUntil(() -> second.loadState == 2));
    }

    @Test
    public void aForumPostTheServerRefusesKeepsTheQuestionForAnotherTry() throws Exception {
        Activity viewer = AppStart.openFromMainScreen("openModuleVideo", "[252,10,50,60]");
        assertTrue(runUntil(() -> text(viewer, "Ask forum") != null));
        // The swap happens after the viewer has loaded, so only later requests, the forum post
        // among them, get the 500 reply.
        server.server.removeContext("/mobile/android");
        server.server.createContext("/mobile/android", exchange -> PortalServer.send(exchange, 500, "text/plain", "busy"));
        text(viewer, "Ask forum").performClick();
        AskForumDialog ask = (AskForumDialog) ShadowDialog.getLatestDialog();
        ask.inputField.setText("Which nerve is measured?");
        ask.submitButton.performClick();
        // The submit button becomes usable again once the failed post has returned. The extra 200
        // ms then shows that the dialog does not close later and that the question stays in the
        // field.
        assertTrue(runUntil(() -> ask.submitButton.isEnabled()));
        AppStart.run(200);
        assertTrue(ask.isShowing());
        assertEquals("Which nerve is measured?", ask.inputField.getText().toString());
    }

    @Test
    public void slideInfoOfAPresentationWithoutAuthorShowsItsTitle() throws Exception {
        Activity screen = AppStart.signedInMainScreen();
        // Rewrites the stub slides list: it drops the author reference and renumbers presentation
        // 50 to 53 in both its element and its references. It also adds a user-info element before
        // the closing tag.
        String slides = PortalServer.read(new File(server.modules, "slides.xml")).replace("<author-reference>20</author-reference>", "")
                .replace("<presentation id=\"50\">", "<presentation id=\"53\">").replace(">50</presentation-reference>", ">53</presentation-reference>")
                .replace("</plist>", "<user-info id=\"1\" level=\"1\"/></plist>");
        server.server.removeContext("/mobile/android");
        server.server.createContext("/mobile/android", exchange -> {
            // Only requests whose query asks for slides get the rewritten XML; all others go to
            // the test server's usual handler.
            if (exchange.getRequestURI().getQuery().contains("slides=")) {
                PortalServer.send(exchange, 200, "text/xml", slides);
            } else {
                server.portal(exchange);
            }
        });
        // Sends the call from the screen that signed in before the handler swap, then builds the
        // viewer from the started intent.
        sendBridgeCall(webView(screen), "openSlidesVideo", "[252,[{\"slide_id\":2,\"cm_id\":60,\"c_id\":53,\"ce_id\":10}]]");
        assertTrue(runUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        Activity viewer = Robolectric.buildActivity(MWCViewerActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(runUntil(() -> text(viewer, "About") != null));
        text(viewer, "About").performClick();
        // The title still shows in the info dialog when the presentation has no author.
        assertNotNull(text(ShadowDialog.getLatestDialog(), "Nerve conduction basics"));
    }

    /**
     * The same search as the Activity version, run over the dialog's own window.
     */
    static TextView text(Dialog dialog, String text) {
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (view.getText().toString().trim().equals(text)) {
                return view;
            }
        }
        return null;
    }
}
