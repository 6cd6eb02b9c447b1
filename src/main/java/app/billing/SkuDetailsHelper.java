/*
 * Looks up details for a single SKU. queryDetails starts a SkuDetailsTask on a worker thread, and
 * the listener is answered on the given looper's thread.
 */
package app.billing;

import android.content.Context;
import android.os.Looper;

/**
 * SKU Details Helper
 *
 */
public class SkuDetailsHelper extends BillingBase {
    
    public interface DetailsListener {
        void onDetailsResult(ProductDetails details, BillingError error);
    }
    
    public SkuDetailsHelper(BillingService service, Context context) {
        super(service, context);
    }
    
    public void queryDetails(String sku, DetailsListener listener, Looper looper) {
        startTask(new SkuDetailsTask(this, sku, listener), looper);
    }
    
}
