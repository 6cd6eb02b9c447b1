/*
 * Completion handler for the abort request sent after a failed store result. Either outcome of
 * that request delivers the error captured at construction, not the request's own result, and
 * closes the dialog.
 */
package app.billing.checkout;

import app.billing.BillingError;
import app.billing.PurchaseVerifier;

public class ErrorReportCallback implements PurchaseVerifier.VerifyCallback
{
    public final PurchaseDialogFragment fragment;
    public final BillingError error;
    public ErrorReportCallback(final PurchaseDialogFragment fragment, final BillingError error)
    {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void onError(BillingError newerror)
    {
        fragment.deliverError(error);
    }

    @Override
    public void onSuccess(String data, String signature)
    {
        fragment.deliverError(error);
    }
}
