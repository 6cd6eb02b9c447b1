/*
 * Listens to the pending purchase queue built in loadInventory. Queue events count only when they
 * concern the dialog's own product, and an empty queue moves on to the product details query.
 */
package app.billing.checkout;

import android.os.Looper;

import app.billing.Purchase;
import app.billing.BillingError;
import app.billing.PurchaseQueue;
import app.ui.ErrorCallback;

public class InventoryCallback implements PurchaseQueue.QueueListener
{
    public final PurchaseDialogFragment fragment;
    public InventoryCallback(final PurchaseDialogFragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onPurchaseConsumed(Purchase purchase)
    {
        // A consumed purchase of this product ends the dialog as a success; purchases of other
        // products are ignored here.
        if (purchase.productId.equals(PurchaseDialogFragment.getProductId(fragment))) {
            fragment.finishWithSuccess();
        }
    }
    @Override
    public void onPurchaseError(Purchase purchase, BillingError error)
    {
        if (purchase.productId.equals(PurchaseDialogFragment.getProductId(fragment))) {
            ((ErrorCallback) fragment.listener).setError(error);
            fragment.getDialog().dismiss();
        }
    }
    @Override
    public void onQueueEmpty()
    {
        // The details result is delivered on the current thread's looper to
        // ProductDetailsCallback.
        fragment.billingHelper.queryDetails(fragment.productId, new ProductDetailsCallback(fragment), Looper.myLooper());
    }
}
