/*
 * Receives the product details query result. Details are stored through setProduct, which may push
 * them to the page, while an error closes the dialog through reportError.
 */
package app.billing.checkout;

import app.billing.BillingError;
import app.billing.ProductDetails;
import app.billing.SkuDetailsHelper;

public class ProductDetailsCallback implements SkuDetailsHelper.DetailsListener
{
    public final PurchaseDialogFragment fragment;
    public ProductDetailsCallback(final PurchaseDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDetailsResult(ProductDetails details, BillingError error)
    {
        // A null error is the only success signal.
        if (error == null) {
            PurchaseDialogFragment.setProduct(fragment, details);
        }
        else {
            PurchaseDialogFragment.reportError(fragment, error);
        }
    }
}
