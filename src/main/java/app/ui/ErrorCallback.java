/*
 * Turns a billing failure into the two-string result the web page expects, then delivers it
 * through the stored bridge callback.
 */
package app.ui;

import app.billing.BillingError;
import app.billing.ResponseException;
import app.billing.checkout.PurchaseDialogFragment;

public class ErrorCallback implements PurchaseDialogFragment.PurchaseListener {
    public final NativeBridge.BridgeCallback resultHolder;

    public ErrorCallback(WebModuleActivity webModuleActivity, NativeBridge.BridgeCallback resultHolder) {
        this.resultHolder = resultHolder;
    }

    /**
     * The first element is the outcome kind and the second is text, the same shape as WebHost's
     * default inAppPurchase answer.
     */
    @Override
    public void setError(BillingError error) {
        String[] arrayList;
        // Only a ResponseException with code 1 counts as a cancellation; every other error,
        // including other ResponseException codes, reports its message.
        if ((error instanceof ResponseException) && error.code == 1) {
            arrayList = new String[]{"cancel", "Cancel"};
        } else {
            arrayList = new String[]{"error", error.getMessage()};
        }

        // The result is set before run, because run delivers whatever result holds at that moment.
        this.resultHolder.result = arrayList;
        this.resultHolder.run();
    }
}
