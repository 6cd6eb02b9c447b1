/*
 * Receives the result of the purchase step started from PurchaseInitCallback and reaches the
 * fragment through that handler. Success finishes the dialog; an error is reported to the listener
 * and closes the dialog.
 */
package app.billing.checkout;

import app.billing.BillingError;
import app.billing.Purchase;
import app.billing.PurchaseHelper;
import app.ui.ErrorCallback;

public class ProductQueryCallback implements PurchaseHelper.PurchaseListener
{
    public final PurchaseInitCallback handler;
    public ProductQueryCallback(final PurchaseInitCallback handler)
    {
        this.handler = handler;
    }
    @Override
    public void onPurchaseResult(Purchase result, BillingError error)
    {
        if (error == null) {
            handler.fragment.finishWithSuccess();
        }
        else {
            ((ErrorCallback) handler.fragment.listener).setError(error);
            handler.fragment.getDialog().dismiss();
        }
    }
}
