/*
 * Click handler placed on the dialog's Buy button view in onStart; each click asks the fragment to
 * start a purchase.
 */
package app.billing.checkout;

import android.view.View;

public class BuyButtonListener implements View.OnClickListener
{
    public final PurchaseDialogFragment fragment;

    public BuyButtonListener(final PurchaseDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        PurchaseDialogFragment.startPurchase(fragment);
    }
}
