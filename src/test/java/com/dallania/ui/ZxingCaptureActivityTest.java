/*
 * Tests the QR scanner as the signed-in main screen's page sees it. The page's scanQRCode bridge
 * call starts the scanner for a result with request code 3. A test-supplied action then ends the
 * scanner, and its result is handed back to the main screen, which answers the page by loading a
 * script into its web view. Three outcomes are checked: scanned text, cancel, and a refused camera
 * permission. Each reply shows as a two-element array holding the text and a status.
 */
package com.dallania.ui;

import static com.norvivel.isnacademy.ui.AppStart.callBridge;
import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.sendBridgeCall;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.norvivel.isnacademy.ui.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ZxingCaptureActivityTest {
    PortalServer server;
    Activity mainScreen;
    /**
     * The main screen's first web view; bridge calls go in through it, and replies are read from
     * the URL it last loaded.
     */
    WebView page;

    @Before
    public void signedInMainScreen() throws Exception {
        server = AppStart.startServer();
        mainScreen = AppStart.signedInMainScreen();
        page = webView(mainScreen);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The page calls scanQRCode, the scanner opens and finishes as given; returns the page's reply. */
    String scan(java.util.function.Consumer<ZxingCaptureActivity> user) throws Exception {
        // The returned id is how the later reply script is matched to this call.
        String id = sendBridgeCall(page, "scanQRCode", "[]");
        ShadowActivity.IntentForResult request = shadowOf(mainScreen).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        // setup runs the scanner through create, start and resume with the very intent the main
        // screen requested.
        ZxingCaptureActivity scanner = Robolectric.buildActivity(ZxingCaptureActivity.class, request.intent).setup().get();
        user.accept(scanner);
        // The scanner must have ended during the test action, or there is no result to hand back.
        assertTrue(scanner.isFinishing());
        // The scanner changes its own intent, so the result is handed over as the framework does.
        ((MultinavActivity) mainScreen).onActivityResult(3, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The reply carries the call id in quotes, which sets it apart from scripts loaded
        // earlier.
        runUntil(() -> shadowOf(page).getLastLoadedUrl().contains("\"" + id + "\""));
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void scannedTextCancelAndRefusedCameraReachThePage() throws Exception {
        String text = scan(scanner -> {
            // Builds the result intent the way the capture library does after a decode, with only
            // the text and format set; the page should get the text with an empty status.
            Intent result = CaptureManager.resultIntent(new BarcodeResult(new Result("ISN-252", null, null, BarcodeFormat.QR_CODE), null), null);
            scanner.setResult(Activity.RESULT_OK, result);
            scanner.finish();
        });
        assertTrue(text.contains("[\"ISN-252\",\"\"]"));

        // Clicks the last child of the scanner's barcode view and expects an empty text with
        // status cancel.
        assertTrue(scan(scanner -> ((android.view.ViewGroup) scanner.barcodeView).getChildAt(
                ((android.view.ViewGroup) scanner.barcodeView).getChildCount() - 1).performClick()).contains("[\"\",\"cancel\"]"));

        // Refusing the camera through the library's own permission request code should give the
        // page an empty text and status error.
        assertTrue(scan(scanner -> scanner.onRequestPermissionsResult(CaptureManager.getCameraPermissionReqCode(),
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED})).contains("[\"\",\"error\"]"));
    }
}
