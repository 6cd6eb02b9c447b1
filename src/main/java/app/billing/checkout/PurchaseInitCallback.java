/*
 * Runs after the server verifies a purchase returned by the store activity. Success starts
 * PurchaseHelper's purchase step, with ProductQueryCallback handling its outcome, while any error
 * goes to the listener and closes the dialog.
 */
package app.billing.checkout;

import android.os.Looper;

import app.billing.BillingError;
import app.billing.Purchase;
import app.billing.PurchaseVerifier;
import app.ui.ErrorCallback;

public class PurchaseInitCallback implements PurchaseVerifier.VerifyCallback
{
    public final PurchaseDialogFragment fragment;
    public final Purchase request;
    public PurchaseInitCallback(final PurchaseDialogFragment fragment, final Purchase request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onError(BillingError error)
    {
        ((ErrorCallback) fragment.listener).setError(error);
        fragment.getDialog().dismiss();
    }

    @Override
    public void onSuccess(String data, String signature)
    {
        try {
            // request is the Purchase parsed in onActivityResult, and results arrive on the
            // calling thread's looper.
            PurchaseDialogFragment.getServiceHelper(fragment).startPurchase(request, new ProductQueryCallback(this), Looper.myLooper());
        }
        catch (BillingError e) {
            ((ErrorCallback) fragment.listener).setError(e);
            fragment.getDialog().dismiss();
        }
    }
}
