package app.billing;

import android.content.Context;

import java.util.ArrayList;

import app.config2.AppConfig;
import app.util.support.CommonUtils;

/**
 * InApp Helper
 *
 */
public class InAppHelper extends BillingBase {
	
	public interface InAppListener {
		void onHistoryLoaded(ArrayList<Purchase> purchases, BillingError error);
	}
	
	/**
	 * RSA Public Key after de-chunking
	 */
	public String publicKey;
	
	/**
	 * History of purchases
	 */
	public ArrayList<Purchase> purchases;

	/**
	 * Save populated fields
	 * @param service
	 * @param context
	 */
	public InAppHelper(BillingService service, Context context){
		// The key is decoded once here and then reused for every signature check.
		super(service, context);
		
		// Un-chunk public key
		this.publicKey = new String(
			CommonUtils.decodeChunks(AppConfig.getInstance(context).compressedConfig)
		);
		
		// Keep local results of purchases
		this.purchases = new ArrayList<Purchase>();
	}
	
}
