package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONException;

import app.config2.AppConfig;
import app.util.support.CommonUtils;

/**
 * Launches the buy flow, parses its activity result and starts consumption. Only one buy flow can
 * be open at a time per helper.
 */
public class PurchaseHelper extends BillingBase {
    
    public interface PurchaseListener {
        public void onPurchaseResult(Purchase purchase, BillingError error);
    }
    
	public String publicKey;
	/**
	 * Holds the item type of the last launched purchase; parseResult passes it to the new
	 * Purchase.
	 */
	public String pendingToken;
	/**
	 * Set only after the buy intent has been sent, and cleared at the start of parseResult.
	 */
	public boolean purchasing;
	
	/**
	 * Save purchase state 
	 * @param service
	 * @param context
	 */
	public PurchaseHelper(BillingService service, Context context){
		super(service, context);
		
		// Un-chunk public key
		this.publicKey = new String(
			CommonUtils.decodeChunks(AppConfig.getInstance(context).compressedConfig)
		);

		// Init purchase helper
		this.purchasing = false;
	}

	/**
	 * Launch purchase intent
	 * @param activity
	 * @param sku
	 * @param itemType
	 * @param requestCode
	 * @param developerPayload
	 * @throws ResponseException
	 * @throws SystemException 
	 */
	public void launchPurchase(Activity activity, String sku, String itemType, int requestCode, String developerPayload)
	throws ResponseException, SystemException {
	    // Purchase in progress
	    if(purchasing){
	        // A second launch before parseResult is rejected as Purchase Locked (-3).
	        throw new SystemException(-3);
	    }
	    
		// Get the purchase params
		Bundle buyIntentBundle;
		try {
			buyIntentBundle = service.service.getBuyIntent(3, activity.getPackageName(), sku, itemType, developerPayload);
		} catch(RemoteException e){
			throw new SystemException(-2);
		}
		
		// Check response flag
		int result = getResponseCode(buyIntentBundle);
		// Thrown before pendingToken or purchasing change, so a rejected launch leaves the state
		// as it was.
		if(result != 0){
			throw new ResponseException(result, "");
		}

		// Start activity
		try {
			// Save purchase type for parseResult
			this.pendingToken = itemType;

			// Launch activity
			activity.startIntentSenderForResult(
				((PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(),
				requestCode,
				new Intent(),
				Integer.valueOf(0).intValue(),
				Integer.valueOf(0).intValue(),
				Integer.valueOf(0).intValue()
			);
			
			// Save purchase state
			this.purchasing = true;
			
		} catch(IntentSender.SendIntentException e){
			// Here purchasing stays false, but pendingToken already holds the new item type.
			throw new SystemException(-2);
		}
	}
	
	/**
	 * Wrap purchase consume task
	 * @param purchase
	 * @param listener
	 */
	public void startPurchase(Purchase purchase, PurchaseListener listener, Looper looper)
	throws ResponseException {
		// Sanity check
		if(!purchase.signature.equals("inapp")){
			throw new ResponseException(9997, "");
		}

		// Sanity check
		String purchaseToken = purchase.token;
		// Null or empty tokens cannot be consumed, so they are rejected as 9997 before any thread
		// starts.
		if (purchaseToken == null || purchaseToken.equals("")) {
			throw new ResponseException(9997, "");
		}
		
		// Start purchase consume in separate thread
		startTask(new ConsumeTask(this, purchase, listener), looper);
	}

	/**
	 * Parse purchase result from Activity
	 * @param resultCode
	 * @param data
	 * @return
	 * @throws ResponseException 
	 * @throws SystemException 
	 */
	public Purchase parseResult(int resultCode, Intent data)
	throws ResponseException, SystemException {
	    // Reset state
	    this.purchasing = false;
	    
		// Check for broken data
		if(data == null){
			// purchasing was already cleared above, so even a broken result unlocks the next
			// launch.
			throw new ResponseException(9999, "");
		}
		
		int code = getResponseCode(data.getExtras());
		String purchaseData = data.getExtras().getString("INAPP_PURCHASE_DATA");
		String signatureData = data.getExtras().getString("INAPP_DATA_SIGNATURE");

		// Successful purchase
		if(resultCode == Activity.RESULT_OK && code == 0){
			// Check valid required fields
			if(purchaseData == null || signatureData == null){
				// A success code with missing data is treated as Unknown (9999).
				throw new ResponseException(9999, "");
			}

			// Sanity check
			if(!CommonUtils.verifyPurchaseSignature(this.publicKey, purchaseData, signatureData)){
				// Signing error
				throw new ResponseException(9997, "");
			}
			
			// Parse purchase data
			Purchase purchase = new Purchase(this.pendingToken);
			// The signature is checked first, so data that fails verification is never parsed.
			try {
				purchase.parse(purchaseData);
			} catch(JSONException e){
				// Unexpected JSON error
				throw new SystemException(-1);
			}
			
			// Continue upstream
			return purchase;
			
		// Failed purchase
		} else {
			// Purchase failed
			if(resultCode == Activity.RESULT_OK){
				// A positive code always wins. Otherwise the fallback depends on resultCode: 9997
				// for OK, Canceled (1) for canceled, and 9999 for anything else. For example,
				// RESULT_CANCELED with code 0 gives 1.
				if(code > 0){
					throw new ResponseException(code, "");
				} else {
					throw new ResponseException(9997, "");
				}
				
			// Cancelled purchase
			} else if(resultCode == Activity.RESULT_CANCELED){
				if(code > 0){
					throw new ResponseException(code, "");
				} else {
					throw new ResponseException(1, "");
				}
				
			// Default err
			} else {
				if(code > 0){
					throw new ResponseException(code, "");
					
				} else {
					throw new ResponseException(9999, "");
				}
			}
		}
	}
	
}
