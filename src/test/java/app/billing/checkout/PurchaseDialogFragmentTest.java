/*
 * Drives the in-app purchase checkout from the page's script bridge under Robolectric, with a
 * local portal server and a store binder that answers the billing bind. Each test opens the
 * checkout through an inAppPurchase bridge call. It then presses a dialog button or feeds back a
 * store result, and waits for the page to receive the reply carrying the call's id. The server's
 * purchases map shows which purchases the app has registered with the portal.
 */
package app.billing.checkout;

import static com.norvivel.isnacademy.ui.AppStart.callBridge;
import static com.norvivel.isnacademy.ui.AppStart.runUntil;
import static com.norvivel.isnacademy.ui.AppStart.sendBridgeCall;
import static com.norvivel.isnacademy.ui.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreService;
import com.dallania.ui.MultinavActivity;
import com.norvivel.isnacademy.ui.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogFragmentTest {
    PortalServer server;
    IInAppBillingService.Stub store;
    MultinavActivity mainScreen;
    WebView page;

    @Before
    public void storeAndMainScreen() throws Exception {
        server = AppStart.startServer();
        // The device's store answers the billing bind with the stand-in store.
        Application app = RuntimeEnvironment.getApplication();
        store = StoreService.binder(app);
        // Makes bindService, called with the same intent that BillingService.bind builds, resolve
        // to the store binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StoreService.class.getName()), store);
        mainScreen = (MultinavActivity) AppStart.signedInMainScreen();
        page = webView(mainScreen);
    }

    @After
    public void closeCheckoutAndStopServer() throws Exception {
        // Dismisses a checkout left open and waits for its instance to clear, so the next test's
        // openCheckout waits for a fresh one.
        if (PurchaseDialogFragment.instance != null) {
            PurchaseDialogFragment.instance.dismiss();
            runUntil(() -> PurchaseDialogFragment.instance == null);
        }
        server.stop();
    }

    String openCheckout() throws Exception {
        // The arguments are the product id, a context string the server is expected to record, and
        // an empty third value. The returned id identifies the reply.
        String id = sendBridgeCall(page, "inAppPurchase", "[\"course_252\",\"from the page\",\"\"]");
        // Waits until the fragment exists and holds its product.
        assertTrue(runUntil(() -> PurchaseDialogFragment.instance != null && PurchaseDialogFragment.instance.product != null));
        return id;
    }

    String reply(String id) throws Exception {
        // Replies reach the page as loaded URLs that carry the quoted call id. If none arrives,
        // the last URL is returned anyway and the caller's check fails.
        runUntil(() -> shadowOf(page).getLastLoadedUrl().contains("\"" + id + "\""));
        return shadowOf(page).getLastLoadedUrl();
    }

    AlertDialog checkout() {
        return (AlertDialog) PurchaseDialogFragment.instance.getDialog();
    }

    @Test
    public void buyGoesThroughInitAndEndsUnpaidWithAbort() throws Exception {
        String id = openCheckout();
        assertTrue(shadowOf(PurchaseDialogFragment.instance.webView).getLastLoadedUrl().contains("Purchase.onProduct"));
        // A second bridge call, answered at once, shows that the product is still locked before
        // any purchase.
        assertTrue(callBridge(page, "inAppPurchase", "[\"course_252\",\"\",\"\"]").contains("[\"locked\",\"Lock\"]"));

        checkout().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> shadowOf(mainScreen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult buy = shadowOf(mainScreen).getNextStartedActivityForResult();
        // The buy screen is started with request code 4, the code later fed back to
        // onActivityResult. The server already holds one pending purchase with the page's context.
        assertEquals(4, buy.requestCode);
        assertEquals(1, server.purchases.size());
        assertEquals("from the page", server.purchases.values().iterator().next().get("context"));

        // The store's buy screen answers with what the stand-in store put in its buy intent: unpaid.
        mainScreen.onActivityResult(4, Activity.RESULT_CANCELED, buy.intent);
        assertTrue(reply(id).contains("[\"cancel\",\"Cancel\"]"));
        // A cancelled buy makes the page reply cancel and removes the pending purchase from the
        // server.
        assertTrue(runUntil(() -> server.purchases.isEmpty()));
    }

    @Test
    public void cancelAnswersCancel() throws Exception {
        String id = openCheckout();
        checkout().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button ends the checkout with the same cancel reply.
        assertTrue(reply(id).contains("[\"cancel\",\"Cancel\"]"));
    }

    @Test
    public void aPaidPurchaseIsRejectedByTheSignatureCheck() throws Exception {
        String purchase = "{\"orderId\":\"1\",\"productId\":\"course_252\",\"purchaseToken\":\"paid-1\",\"developerPayload\":\"x\"}";
        // Gives the store an owned purchase whose signature the app's check is expected to reject.
        StoreService.addPurchase(purchase, "c2lnbmF0dXJl");
        try {
            openCheckout();
            assertEquals(1, store.getPurchases(3, "com.norvivel.isnacademy", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
            // The purchase is still owned in the store and was never registered with the server,
            // so the rejected purchase is neither consumed nor sent.
            assertTrue(server.purchases.isEmpty());
        } finally {
            // Consumed in finally so that the purchase added to StoreService does not carry over
            // to other tests.
            store.consumePurchase(3, "com.norvivel.isnacademy", "paid-1");
        }
    }
}
