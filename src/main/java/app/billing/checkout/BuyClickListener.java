/*
 * Dialog-level Buy listener whose onClick does nothing; onStart puts BuyButtonListener on the
 * button view itself.
 */
package app.billing.checkout;

import android.content.DialogInterface;

public class BuyClickListener implements DialogInterface.OnClickListener
{
    public BuyClickListener(final PurchaseDialogFragment fragment)
    {
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {

    }
}
