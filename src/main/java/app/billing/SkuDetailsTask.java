/*
 * Fetches details of one in-app SKU from the billing service on a worker thread. On the caller's
 * looper it checks the reply and then either reports an error or stores the parsed product on the
 * checkout dialog fragment. The listener must be a ProductDetailsCallback, since every reply path
 * casts to it. On success onDetailsResult is not called, and the fragment update is the only
 * effect.
 */
package app.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;

import app.billing.checkout.ProductDetailsCallback;
import app.billing.checkout.PurchaseDialogFragment;

public class SkuDetailsTask implements BillingBase.Task {
    
    public final SkuDetailsHelper helper;
    public final String sku;
    public final SkuDetailsHelper.DetailsListener listener;
    
    public SkuDetailsTask(SkuDetailsHelper helper, String sku, SkuDetailsHelper.DetailsListener listener) {
        this.helper = helper;
        this.sku = sku;
        this.listener = listener;
    }
    
    @Override
    public BillingBase.Result performWork() {
        // The service takes a Bundle holding a list of SKU ids; only this one SKU goes in it.
        Bundle querySkus = new Bundle();
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = null;
        
        try {
            // The SKU is always queried as the "inapp" type; the response code is not checked
            // until onResult.
            skuDetails = helper.service.service.getSkuDetails(3, helper.context.getPackageName(), "inapp", querySkus);
        } catch(RemoteException e) {
            return helper.new Result(skuDetails, new SystemException(-2));
        }
        
        return helper.new Result(skuDetails, null);
    }
    
    @Override
    public void onResult(BillingBase.Result result) {
        // Failure
        Bundle response = (Bundle)result.value;
        // A null bundle, as after a RemoteException, is reported with whatever error the result
        // carries.
        if (response == null) {
            ((ProductDetailsCallback)listener).onDetailsResult(null, result.error);
            return;
        }

        // Unexpected problem
        if (!response.containsKey("DETAILS_LIST")) {
            // Without a details list, a non-zero code is the service's own error, and a zero code
            // means the SKU was not found and becomes 9997.
            int responseCode = helper.getResponseCode(response);
            if (responseCode != 0) {
                ((ProductDetailsCallback)listener).onDetailsResult(null, new ResponseException(responseCode, ""));

            } else {
                // Invalid product (not found)
                ((ProductDetailsCallback)listener).onDetailsResult(null, new ResponseException(9997, ""));
            }
            return;
        }
        
        // Get list of JSON product details bundles
        ArrayList<String> skuList = response.getStringArrayList("DETAILS_LIST");
        
        // Invalid product (not found)
        if (skuList.isEmpty()) {
            ((ProductDetailsCallback)listener).onDetailsResult(null, new ResponseException(9997, ""));
            // An empty details list also means the SKU is unknown.
            return;
        }
        
        // Get first result
        String productData = skuList.get(0);
        
        // Parse data and ensure product SKU is the same as query
        try {
            // Only the first entry is parsed, since exactly one SKU was asked for.
            ProductDetails products = new ProductDetails();
            products.parse(productData);
            
            // A missing or different product id is treated as not found; for example, asking for
            // one id and getting another back reports 9997.
            if (products.productId == null || !(products.productId.equals(sku))) {
                // Product does not match (not found)
                ((ProductDetailsCallback)listener).onDetailsResult(null, new ResponseException(9997, ""));
                return;
            }
            
            // Save details to active cart
            PurchaseDialogFragment.setProduct(((ProductDetailsCallback)listener).fragment, products);
        
        } catch(JSONException e){
            // Malformed JSON from app store
            ((ProductDetailsCallback)listener).onDetailsResult(null, new SystemException(-1));
        }
    }
    
}
