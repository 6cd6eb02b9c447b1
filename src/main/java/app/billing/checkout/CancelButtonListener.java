/*
 * Cancel button handler that reports a ResponseException with code 1 to the fragment's listener
 * and then dismisses the dialog.
 */
package app.billing.checkout;

import android.view.View;

import app.billing.ResponseException;
import app.ui.ErrorCallback;

public class CancelButtonListener implements View.OnClickListener
{
    public final PurchaseDialogFragment fragment;

    public CancelButtonListener(final PurchaseDialogFragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view)
    {
        ((ErrorCallback) fragment.listener).setError(new ResponseException(1, ""));
        // The listener must also implement ErrorCallback, or the cast just above throws before the
        // dialog closes.
        fragment.getDialog().dismiss();
        fragment.getDialog().dismiss();
    }
}
