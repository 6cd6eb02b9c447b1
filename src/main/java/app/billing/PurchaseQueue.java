/*
 * Holds purchases waiting to be consumed and processes them strictly one at a time. Each purchase
 * is taken off the front, verified with a verifier built from the web config, then consumed. The
 * QueueCallback wrapping the listener calls consumeNext again after each success or error, so the
 * chain runs until the list is empty and onQueueEmpty is reported.
 */
package app.billing;

import android.content.Context;

import java.util.ArrayList;

import app.config2.WebAppConfig;

public class PurchaseQueue {
    
    public interface QueueListener {
        
        public void onQueueEmpty();
        public void onPurchaseConsumed(Purchase purchase);
        public void onPurchaseError(Purchase purchase, BillingError error);
        
    }
    
    public ArrayList<Purchase> pendingPurchases;
    public WebAppConfig client;
    public Context context;
    /**
     * The constructor does not set this; it must be assigned before consumeNext, because each
     * PurchaseHelper made there consumes through it.
     */
    public BillingService service;
    
    public PurchaseQueue(Context context, WebAppConfig client) {
        this.context = context;
        this.client = client;
        this.pendingPurchases = new ArrayList<Purchase>();
    }
    
    public void consumeNext(QueueListener listener) {
        if (pendingPurchases.size() > 0) {
            // Get next purchase and remove from queue
            final Purchase purchase = pendingPurchases.get(0);
            // Removing before verification starts means each purchase is attempted once per pass,
            // even if it then fails.
            pendingPurchases.remove(0);
            
            // Callback when purchase done to tell listener
            QueueCallback queueCallback = new QueueCallback(this, listener);
            
            // Purchase-er
            final PurchaseHelper service = new PurchaseHelper(this.service, context);
            
            // Verifier
            final PurchaseVerifier verifier = new PurchaseVerifier(client);

            // Verify
            ConnectionCallback connCallback = new ConnectionCallback(this, service, purchase, queueCallback);
            verifier.verifyPurchase(
                context,
                purchase.developerPayload, purchase.productId,
		        purchase.orderId, purchase.token,
		        connCallback
            );
            
        } else {
            // Nothing more to do.
            listener.onQueueEmpty();
        }
    }
    
}
