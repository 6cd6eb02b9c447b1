/*
 * Consumes one purchase through the billing service on a worker thread and hands the outcome back
 * on the caller's looper. The purchase rides along in every result, success or error, so the
 * listener always knows which one finished.
 */
package app.billing;

import android.os.RemoteException;

public class ConsumeTask implements BillingBase.Task {

	public final PurchaseHelper helper;
	public final Purchase purchase;
	public final PurchaseHelper.PurchaseListener listener;
	
	public ConsumeTask(PurchaseHelper helper, Purchase purchase, PurchaseHelper.PurchaseListener listener){
		this.helper = helper;
		this.purchase = purchase;
		this.listener = listener;
	}
	
	@Override
	public BillingBase.Result performWork() {
		// Consume purchase
		int result = -1;
		String purchaseToken = this.purchase.token;
		try {
			// The consume call uses billing API version 3 and the purchase token; any non-zero
			// response code counts as failure and becomes a ResponseException.
			result = helper.service.service.consumePurchase(3, helper.context.getPackageName(), purchaseToken);
		} catch(RemoteException e){
			return helper.new Result(purchase, new SystemException(-2));
		}
		
		// Error consuming
		if(result != 0){
			return helper.new Result(purchase, new ResponseException(result, ""));
		}
		
		// Success
		return helper.new Result(purchase, null);
	}

	// Delivered across thread boundary.
	@Override
	public void onResult(BillingBase.Result result) {
		listener.onPurchaseResult((Purchase)result.value, result.error);
	}

}
