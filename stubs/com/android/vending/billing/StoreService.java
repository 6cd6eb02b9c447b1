// Stand-in for the store's billing service: it knows products, but nothing is paid. It owns no
// purchases and every buy ends unpaid (the buy intent answers "user canceled"), unless a test's own
// call to addPurchase puts a purchase there.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreService extends Service {
    static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_NOT_OWNED = 8;
    static final ArrayList<String> skus = new ArrayList<>();
    static final ArrayList<String> purchaseData = new ArrayList<>();
    static final ArrayList<String> signatures = new ArrayList<>();

    /** Test-only: the store now owns this purchase (JSON as the store gives it) with this signature. */
    public static void addPurchase(String json, String signature) throws JSONException {
        skus.add(new JSONObject(json).getString("productId"));
        purchaseData.add(json);
        signatures.add(signature);
    }

    public static IInAppBillingService.Stub binder(final Context context) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // Every requested sku gets made-up details priced 1.00 EUR, with its id as
                    // title and description, while the real store answers only for products set up
                    // for the app.
                    details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"title\":\"" + sku
                            + "\",\"description\":\"" + sku + "\",\"price\":\"1.00 EUR\",\"price_amount_micros\":1000000,\"price_currency_code\":\"EUR\"}");
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("DETAILS_LIST", details);
                return reply;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent result = new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_IMMUTABLE));
                return reply;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                // The type and continuation token are ignored: every stored purchase comes back in
                // one reply, while the store answers per type.
                reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
                reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
                return reply;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                for (int i = 0; i < purchaseData.size(); i++) {
                    // A purchase is found by its token appearing quoted anywhere in the purchase
                    // JSON.
                    if (purchaseData.get(i).contains("\"" + purchaseToken + "\"")) {
                        skus.remove(i);
                        purchaseData.remove(i);
                        signatures.remove(i);
                        return RESULT_OK;
                    }
                }
                return RESULT_ITEM_NOT_OWNED;
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder(this);
    }
}
