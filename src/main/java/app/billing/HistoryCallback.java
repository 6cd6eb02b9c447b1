/*
 * Stores the loaded purchase history as the queue's pending list, then either starts consuming it
 * one purchase at a time or reports an empty queue at once.
 */
package app.billing;

import java.util.ArrayList;

public class HistoryCallback implements InAppHelper.InAppListener {
    
    public final PurchaseQueue queue;
    public final PurchaseQueue.QueueListener listener;
    
    public HistoryCallback(PurchaseQueue queue, PurchaseQueue.QueueListener listener) {
        this.queue = queue;
        this.listener = listener;
    }
    
    public void onHistoryLoaded(ArrayList<Purchase> purchases, BillingError error) {
        // A load error arrives as a null list, which ends up handled the same way as an empty
        // history.
        queue.pendingPurchases = purchases;
            
        // Nothing to process
        if (queue.pendingPurchases == null || queue.pendingPurchases.size() == 0) {
            listener.onQueueEmpty();
            return;
        }
        
        // Start processing queue
        queue.consumeNext(listener);
    }
    
}
