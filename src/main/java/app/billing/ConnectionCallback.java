/*
 * Receives the outcome of verifying one purchase. On success it starts consuming that purchase,
 * and the result comes back on the looper of the thread running this callback. A verification
 * error or a failure to start is reported to the queue listener for that purchase.
 */
package app.billing;

import android.os.Looper;

public class ConnectionCallback implements PurchaseVerifier.VerifyCallback {
    
    public final PurchaseHelper service;
    public final Purchase purchase;
    public final PurchaseQueue.QueueListener listener;
        
    public ConnectionCallback(PurchaseQueue parent, PurchaseHelper service,
                              Purchase purchase, PurchaseQueue.QueueListener listener)
    {
        this.service = service;
        this.purchase = purchase;
        this.listener = listener;
    }
            
    @Override
    public void onError(BillingError error) {
        listener.onPurchaseError(purchase, error);
    }
    
    @Override
    public void onSuccess(String result, String purchaseData) {
        try {
            PurchaseCallback callback = new PurchaseCallback(this);
            // Looper.myLooper() ties the consume result to this callback's thread.
            service.startPurchase(purchase, callback, Looper.myLooper());

        } catch (BillingError error) {
            // Tell listener of failure
            listener.onPurchaseError(purchase, error);
        }
    }
    
}
