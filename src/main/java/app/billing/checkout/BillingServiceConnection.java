/*
 * Billing service binding for one purchase dialog. When the service reports a connection, the
 * dialog starts loading its inventory, so its helpers are built on a connected service.
 */
package app.billing.checkout;

import app.billing.BillingService;

public class BillingServiceConnection extends BillingService
{
    public final PurchaseDialogFragment fragment;
    public BillingServiceConnection(final PurchaseDialogFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onConnected()
    {
        PurchaseDialogFragment.startLoadInventory(fragment);
    }
}
