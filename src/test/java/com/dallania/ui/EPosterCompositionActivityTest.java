/*
 * Opens the poster for module 62 from the main screen and, once its image is ready, checks the
 * image size and region selection by tap, menu and drawer. It also covers a module without an
 * image map, a module missing from the cache, and the back path that reports the close to the main
 * screen's page. tapSource converts image source coordinates into view coordinates, so a tap hits
 * the same spot at any zoom.
 */
package com.dallania.ui;

import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.sendBridgeCall;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;

import app.plist.parse.CacheManager;
import app.ui.RegionImageView;
import com.norvivel.isnacademy.R;
import com.norvivel.isnacademy.ui.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class EPosterCompositionActivityTest {
    PortalServer server;
    EPosterCompositionActivity poster;
    RegionImageView image;

    @Before
    public void openThePoster() throws Exception {
        server = AppStart.startServer();
        poster = (EPosterCompositionActivity) AppStart.openFromMainScreen("openModulePoster", "[252,10,50,62]");
        image = poster.regionView;
        // The size and selection checks need the image decoded, so setup waits until
        // RegionImageView reports it ready.
        assertTrue(runUntil(() -> RegionImageView.isReady(image)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void tapSource(float x, float y) {
        PointF view = image.sourceToViewCoord(new PointF(x, y));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.x, view.y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.x, view.y, 0));
    }

    @Test
    public void theImageShowsAndTheRegionsAreChosenByTapMenuAndDrawer() {
        // Sizes are in source pixels of the poster image, 800 by 600.
        assertEquals(800f, image.getSWidth(), 0);
        assertEquals(600f, image.getSHeight(), 0);

        tapSource(100, 100);
        assertEquals("Methods", image.getCurrentRegion().title);
        // A second tap on the selected region clears the selection instead of selecting it again.
        tapSource(100, 100);
        assertNull(image.getCurrentRegion());

        // With nothing selected, next goes to the first region, Methods; next again gives Results,
        // and previous steps back.
        poster.onOptionsItemSelected(new RoboMenuItem(R.id.next_region));
        assertEquals("Methods", image.getCurrentRegion().title);
        poster.onOptionsItemSelected(new RoboMenuItem(R.id.next_region));
        assertEquals("Results", image.getCurrentRegion().title);
        poster.onOptionsItemSelected(new RoboMenuItem(R.id.prev_region));
        assertEquals("Methods", image.getCurrentRegion().title);

        NavigationView drawer = poster.findViewById(R.id.nav_section);
        // The drawer holds three entries; item id 2 selects Results and item id 0 clears the
        // selection.
        assertEquals(3, drawer.getMenu().size());
        drawer.getMenu().performIdentifierAction(2, 0);
        assertEquals("Results", image.getCurrentRegion().title);
        drawer.getMenu().performIdentifierAction(0, 0);
        assertNull(image.getCurrentRegion());
    }

    @Test
    public void aModuleWithoutImageMapShowsTheWholePosterOnly() throws Exception {
        // Module 60 has no image map, so its poster's drawer has a single entry and next region
        // has nothing to select.
        sendBridgeCall(webView(AppStart.mainScreen), "openModulePoster", "[252,10,50,60]");
        assertTrue(runUntil(() -> shadowOf(AppStart.mainScreen).peekNextStartedActivityForResult() != null));
        Intent intent = shadowOf(AppStart.mainScreen).getNextStartedActivityForResult().intent;
        EPosterCompositionActivity plain = Robolectric.buildActivity(EPosterCompositionActivity.class, intent).setup().get();
        assertEquals(1, ((NavigationView) plain.findViewById(R.id.nav_section)).getMenu().size());
        plain.onOptionsItemSelected(new RoboMenuItem(R.id.next_region));
        assertNull(plain.regionView.getCurrentRegion());
    }

    @Test
    public void withoutItsModuleInTheCacheThePosterCloses() {
        CacheManager.getInstance().clearAll();
        // The activity finishes during create when the module it names is no longer in the cache.
        assertTrue(Robolectric.buildActivity(EPosterCompositionActivity.class, poster.getIntent()).create().get().isFinishing());
    }

    @Test
    public void backReturnsToTheMainScreenWhichTellsThePage() {
        poster.onBackPressed();
        assertTrue(poster.isFinishing());
        // Back finishes with result code 65536; handing that result to the main screen makes it
        // call onCloseModule with cm_id 62 and c_id 50.
        assertEquals(65536, shadowOf(poster).getResultCode());
        shadowOf(AppStart.mainScreen).receiveResult(poster.getIntent(), 65536, shadowOf(poster).getResultIntent());
        assertTrue(shadowOf(webView(AppStart.mainScreen)).getLastLoadedUrl().contains("onCloseModule\",[{\"cm_id\":62,\"c_id\":50}]"));
    }
}
