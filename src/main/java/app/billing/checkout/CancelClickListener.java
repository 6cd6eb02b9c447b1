/*
 * Dialog-level Cancel listener with an empty onClick; onStart puts CancelButtonListener on the
 * button view itself.
 */
package app.billing.checkout;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener
{
    public CancelClickListener(final PurchaseDialogFragment fragment)
    {
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {

    }
}
