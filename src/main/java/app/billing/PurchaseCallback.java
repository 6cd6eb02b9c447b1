/*
 * Turns a consume result into queue events: with no error the purchase is reported as consumed,
 * otherwise as failed. Both report the purchase held by the ConnectionCallback.
 */
package app.billing;

public class PurchaseCallback implements PurchaseHelper.PurchaseListener {
    
    public final ConnectionCallback callback;
    
    public PurchaseCallback(ConnectionCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onPurchaseResult(Purchase purchase, BillingError error) {
        if (error == null) {
            callback.listener.onPurchaseConsumed(callback.purchase);
        } else {
            callback.listener.onPurchaseError(callback.purchase, error);
        }
    }
    
}
