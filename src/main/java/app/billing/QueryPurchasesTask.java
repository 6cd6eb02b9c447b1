/*
 * Loads owned purchases of one item type from the billing service on a worker thread. It follows
 * continuation tokens across pages and keeps only entries whose signature checks against the
 * helper's public key. Back on the caller's looper the kept receipts are parsed into Purchase
 * objects and appended to the helper's shared purchases list. That list then goes to the listener,
 * which must be a HistoryCallback because both result paths cast to it.
 */
package app.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;

import app.util.support.CommonUtils;

public class QueryPurchasesTask implements BillingBase.Task {
    
    public final InAppHelper helper;
    public final String itemType;
    public final InAppHelper.InAppListener listener; 
    
    public QueryPurchasesTask(InAppHelper helper, String itemType, InAppHelper.InAppListener listener){
        this.helper = helper;
        this.itemType = itemType;
        this.listener = listener;
    }
    
    @Override
    public BillingBase.Result performWork() {
        ArrayList<String> purchases = new ArrayList<String>();
        ArrayList<String> receipts = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // Null asks for the first page; each later request passes the token from the previous
        // response.
        String pagingToken = null;

        do {
            Bundle response = null;
            try {
                response = helper.service.service.getPurchases(3, helper.context.getPackageName(), itemType, pagingToken);
            } catch (RemoteException e) {
                return helper.new Result(null, new SystemException(-2));
            }
            
            int error = helper.getResponseCode(response);
            // An error on any page discards the entries gathered from earlier pages; only the
            // error is returned.
            if (error != 0) {
                return helper.new Result(null, new ResponseException(error, ""));
            }
            
            if (!response.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
                    !response.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                    !response.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return helper.new Result(null, new ResponseException(9999, ""));
            }

            ArrayList<String> ownedSkus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            
            // Entries are matched by index across the three lists. A purchase whose signature
            // fails is left out silently while the rest of the page is kept.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                if (CommonUtils.verifyPurchaseSignature(helper.publicKey, purchaseData, signature)) {
                    purchases.add(sku);
                    receipts.add(purchaseData);
                    signatures.add(signature);
                }
            }
            // The loop stops once the token is null or empty. For example, a first page carrying a
            // token and a second page without one make exactly two calls.
            pagingToken = response.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(pagingToken));

        // Only verified entries reach the result, stored under the same key names the service
        // used.
        Bundle result = new Bundle();
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", purchases);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", receipts);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return helper.new Result(result, null);
    }

    /**
     * On error the listener gets a null list, which HistoryCallback treats as an empty history.
     */
    @Override
    public void onResult(BillingBase.Result result) {
        // Callback on error
        if(result.error != null){
            ((HistoryCallback)listener).onHistoryLoaded(null, result.error);
            return;
        }
        
        // These receipts were already signature-checked in performWork, so parsing is the only
        // step left here.
        ArrayList<String> receipts = ((Bundle)result.value).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        
        // Parse each receipt
        for (int i = 0; i < receipts.size(); ++i) {
            String purchaseData = receipts.get(i);
            Purchase purchase = null;
            // Each purchase is tagged with this task's item type; a receipt with bad JSON is
            // skipped and the rest still load.
            try {
                purchase = new Purchase(itemType);
                purchase.parse(purchaseData);
            } catch(JSONException e){
                // Skip unparsable purchase
                continue;
            }
            // This appends to the helper's long-lived list, so a second query on the same helper
            // returns the earlier purchases as well.
            helper.purchases.add(purchase);
        }
        
        // Callback with data
        ((HistoryCallback)listener).onHistoryLoaded(helper.purchases, null);
    }
    
}
