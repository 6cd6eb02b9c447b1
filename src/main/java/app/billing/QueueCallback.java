/*
 * Wraps the outer queue listener so that each finished purchase, consumed or failed, is reported
 * to it first. It then calls consumeNext, which keeps the queue moving.
 */
package app.billing;

public class QueueCallback implements PurchaseQueue.QueueListener {
    
    public final PurchaseQueue queue;
    public final PurchaseQueue.QueueListener listener;
    
    public QueueCallback(PurchaseQueue queue, PurchaseQueue.QueueListener listener) {
        this.queue = queue;
        this.listener = listener;
    }
    
    @Override
    public void onQueueEmpty() { }
    
    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        listener.onPurchaseConsumed(purchase);
        queue.consumeNext(listener);
    }
    
    @Override
    public void onPurchaseError(Purchase purchase, BillingError error) {
        listener.onPurchaseError(purchase, error);
        queue.consumeNext(listener);
    }
    
}
