/*
 * Tests the still-slide narration screen, opened through the signed-in main screen's
 * openModuleVideo bridge call against the local portal server. Media durations are faked at one
 * second, so a slide's narration ends soon and the screen moves on by itself. The tests read the
 * activity's package-visible fields and drive it with raw touches, its seek bar listener, its
 * slide spinner and its done button. They also check that it finishes at once when its slides are
 * not in the cache.
 */
package com.dallania.ui;

import static com.norvivel.isnacademy.ui.AppStart.run;
import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.plist.parse.CacheManager;
import com.norvivel.isnacademy.R;
import com.norvivel.isnacademy.ui.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StillCompositionActivityTest {
    PortalServer server;
    /**
     * A fresh screen for each test, since openFromMainScreen signs in again and builds the started
     * activity anew.
     */
    StillCompositionActivity still;

    @Before
    public void openTheSlides() throws Exception {
        server = AppStart.startServer();
        // The device's decoder reports each narration as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The cast fails if the bridge call starts any activity other than
        // StillCompositionActivity.
        still = (StillCompositionActivity) AppStart.openFromMainScreen("openModuleVideo", "[252,10,50,61]");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends the touch straight to the activity's onTouchEvent at height 100, not through the
     * window, so only the x position decides the result.
     */
    void tap(float x) {
        long now = SystemClock.uptimeMillis();
        still.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Both events share the down time, and the up comes 50 ms later, which makes a short tap.
        still.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
    }

    @Test
    public void slidesPlayTheirNarrationSeekAndMoveOnAtTheEnd() throws Exception {
        assertTrue(runUntil(() -> still.slides != null && still.currentSlide.isLoaded()));
        assertEquals(2, still.slides.size());
        assertTrue(runUntil(() -> still.slides.get(0).imageView.getDrawable() != null));
        assertTrue(runUntil(() -> still.mediaPlayer.isPlaying()));
        assertTrue(runUntil(() -> still.seekBar.getProgress() > 0));
        assertTrue(still.label.getText().toString().endsWith("001/002"));
        // Calls the listener directly with fromUser true, as a drag would; 600 lies inside the
        // faked 1000 ms duration.
        shadowOf(still.seekBar).getOnSeekBarChangeListener().onProgressChanged(still.seekBar, 600, true);
        assertTrue(runUntil(() -> still.mediaPlayer.getCurrentPosition() >= 600));

        // Playback resumed at 600 of 1000 ms ends well inside runUntil's limit, and that end moves
        // the screen to page 2.
        assertTrue(runUntil(() -> still.currentPage == 2));
        assertTrue(runUntil(() -> still.label.getText().toString().endsWith("002/002")));
    }

    @Test
    public void withoutItsSlidesInTheCacheTheScreenCloses() {
        CacheManager.getInstance().clearAll();
        // Uses the same intent after the cache is cleared, so running create alone must be enough
        // to finish the screen.
        ActivityController<StillCompositionActivity> again = Robolectric.buildActivity(StillCompositionActivity.class, still.getIntent()).create();
        assertTrue(again.get().isFinishing());
        again.destroy();
    }

    @Test
    public void tapsSpinnerAndDoneNavigate() throws Exception {
        assertTrue(runUntil(() -> still.slides != null && still.scrollView.getWidth() > 0));
        int width = still.scrollView.getWidth();
        // A tap near the right edge moves forward, and the second one stays on 2 because there are
        // two slides; taps near the left edge mirror this at page 1.
        tap(width - 10);
        assertEquals(2, still.currentPage);
        tap(width - 10);
        assertEquals(2, still.currentPage);
        tap(10);
        assertEquals(1, still.currentPage);
        tap(10);
        assertEquals(1, still.currentPage);

        // Spinner positions count from zero while currentPage counts from one, so selection 1 is
        // page 2.
        still.slideSpinner.setSelection(1);
        // Gives the main looper 100 ms, so the selection reaches the activity before the check.
        run(100);
        assertEquals(2, still.currentPage);

        still.findViewById(R.id.mediaPlaybackDone).performClick();
        assertTrue(still.isFinishing());
        assertEquals(65536, shadowOf(still).getResultCode());
    }
}
