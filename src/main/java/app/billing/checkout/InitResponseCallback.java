/*
 * Handles the server's reply to the purchase init request. A non-empty token launches the store
 * purchase flow, and any failure is passed to the listener and closes the dialog.
 */
package app.billing.checkout;

import app.billing.BillingError;
import app.billing.PurchaseVerifier;
import app.billing.ResponseException;
import app.ui.ErrorCallback;

public class InitResponseCallback implements PurchaseVerifier.VerifyCallback
{
    public final PurchaseDialogFragment fragment;

    public InitResponseCallback(final PurchaseDialogFragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onError(final BillingError error)
    {
        ((ErrorCallback) fragment.listener).setError(error);
        fragment.getDialog().dismiss();
    }

    @Override
    public void onSuccess(final String data, final String token)
    {
        // The token is stored before it is checked, so even a null or empty one replaces the
        // previous value.
        PurchaseDialogFragment.setToken(fragment, token);
        if (token == null || token.isEmpty()) {
            ((ErrorCallback) fragment.listener).setError(new ResponseException(9996, ""));
            fragment.getDialog().dismiss();
            return;
        }
        try {
            // The token goes to launchPurchase together with the product's id and type and the
            // request code read from the dialog arguments.
            PurchaseDialogFragment.getServiceHelper(fragment).launchPurchase(fragment.getActivity(), PurchaseDialogFragment.getProduct(fragment).productId, PurchaseDialogFragment.getProduct(fragment).type, PurchaseDialogFragment.getRequestCode(fragment), token);
        }
        catch (BillingError e) {
            ((ErrorCallback) fragment.listener).setError(e);
            fragment.getDialog().dismiss();
        }
    }

}
