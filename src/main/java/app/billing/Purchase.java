/*
 * Holds one purchase: the signature is fixed at construction, and parse fills the other fields
 * from a JSON string, where optString yields an empty string for any missing key rather than
 * throwing.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
   public String orderId;
   public String productId;
   public String developerPayload;
   public String token;
   public String signature;

   public Purchase(String jsonSignature) {
      signature = jsonSignature;
   }

   public void parse( String json ) throws JSONException {
      JSONObject o = new JSONObject(json);
      orderId = o.optString("orderId");
      o.optString("packageName");
      productId = o.optString("productId");
      o.optLong("purchaseTime");
      o.optInt("purchaseState");
      developerPayload = o.optString("developerPayload");
      // The token comes from "token" when present, otherwise from "purchaseToken", otherwise it is
      // empty.
      token = o.optString("token", o.optString("purchaseToken"));
      o.optBoolean("autoRenewing");
      o.optBoolean("autoRenewing");
   }

}
